/*
 * Event bus message carrying a single barcode string to update.
 */
package com.telvonix.eventbus;

public class UpdateBarcodeEvent {
	
	public String barcode;

}
