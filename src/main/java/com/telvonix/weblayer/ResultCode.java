/*
 * Defines the distinct integer codes 0 through 9 for web service call outcomes, covering success
 * and network, timeout, parse, cancellation and unexpected failures.
 */
package com.telvonix.weblayer;

/**
 * Web service result codes.
 */
public class ResultCode{

	public static final int SUCCESS = 0;

	public static final int NO_RESULT = 1;

	public static final int FAILS = 2;

	public static final int TIME_OUT = 3;

	public static final int PARSE_EXCEPTION = 4;

	public static final int NO_NETWORK = 5;

	public static final int CANCELLED = 6;

	public static final int CONNECTION_UNAVAILABLE = 7;

	public static final int UNEXPECTED_ERROR = 8;

	public static final int NOT_REACHABLE = 9;

}
