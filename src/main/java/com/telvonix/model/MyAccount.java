/*
 * Integer codes 1001 to 1005 for the account options: profile, tax configuration, scan counter,
 * scan purchase and share purchase.
 */
package com.telvonix.model;

public class MyAccount {
	
	public static final int MY_ACCOUNT_PROFILE  = 1001;
	public static final int MY_ACCOUNT_CONFIGURETAX= 1002;
	public static final int MY_ACCOUNT_SCAN_COUNTER  = 1003 ;
	public static final int MY_ACCOUNT_BUY_SCAN  = 1004 ;
	public static final int MY_ACCOUNT_BUY_SHARE  = 1005 ;

}
