/*
 * A static holder for eight Typeface slots, each with a setter and a getter. Every slot is null
 * until its setter is called, so whatever loads the fonts must set them before any getter's result
 * is used.
 */
package com.telvonix.util;

import android.graphics.Typeface;

public class FontManager {
	/**
	 * The slots are static, so one assignment serves the whole process until it is overwritten.
	 */
	private static Typeface iListTypeface1 = null;
	private static Typeface iListTypeface1Bold = null;
	private static Typeface iListTypeface2 = null;
	private static Typeface iListTypeface3 = null;
	private static Typeface iListTypeface2Bold = null;
	private static Typeface iListTypeface5 = null;
	private static Typeface iListTypeface4 = null;
	private static Typeface iListTypeface6 = null;

	/**
	 * Setters overwrite without any check; passing null empties the slot again.
	 */
	public static void setIListTypeface1(Typeface typeface) {
		iListTypeface1 = typeface;
	}

	/**
	 * Returns null until the matching setter has run.
	 */
	public static Typeface getIListTypeface1() {
		return iListTypeface1;
	}

	public static void setIListTypeface1Bold(Typeface typeface) {
		iListTypeface1Bold = typeface;
	}

	public static Typeface getIListTypeface1Bold() {
		return iListTypeface1Bold;
	}

	public static void setIListTypeface2(Typeface typeface) {
		iListTypeface2 = typeface;
	}

	public static Typeface getIListTypeface2() {
		return iListTypeface2;
	}

	public static void setIListTypeface2Bold(Typeface typeface) {
		iListTypeface2Bold = typeface;
	}

	public static Typeface getIListTypeface2Bold() {
		return iListTypeface2Bold;
	}

	public static void setIListTypeface4(Typeface typeface) {
		iListTypeface4 = typeface;
	}

	public static Typeface getIListTypeface4() {
		return iListTypeface4;
	}

	public static void setIListTypeface3(Typeface typeface) {
		iListTypeface3 = typeface;
	}

	public static Typeface getIListTypeface3() {
		return iListTypeface3;
	}

	public static void setIListTypeface5(Typeface typeface) {
		iListTypeface5 = typeface;
	}

	public static Typeface getIListTypeface5() {
		return iListTypeface5;
	}

	public static void setIListTypeface6(Typeface typeface) {
		iListTypeface6 = typeface;
	}

	public static Typeface getIListTypeface6() {
		return iListTypeface6;
	}

}
