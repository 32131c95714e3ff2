/*
 * Holds only constants: six choice type codes numbered 1 to 6 and no instance state, so the class
 * serves as a shared code table.
 */
package com.telvonix.eventbus;

public class ChoiceTypeEvent {

	public static final int CHOICE_TYPE_MEASURE_UNIT = 1;
	public static final int CHOICE_TYPE_PACKAGE = 2;
	public static final int CHOICE_TYPE_CATEGORY = 3;
	public static final int CHOICE_TYPE_BRAND = 4;
	public static final int CHOICE_TYPE_STORE = 5;
	public static final int CHOICE_TYPE_BARCODE = 6;

}
