/*
 * Text helpers for request bodies and dates. encodeSpace escapes values before a body is built,
 * and decodeSpace turns those escapes into JSON escapes afterwards. decodeHTML undoes character
 * references in received text, and the date methods convert between the stored pattern and the
 * shown date and time patterns. Each date call builds new SimpleDateFormat instances, so no
 * formatter is shared between threads. parse is strict and turns unreadable input into null, which
 * convert maps back to the original text.
 */
package com.telvonix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

	/**
	 * How dates are stored and sent, e.g. "2025-03-05T14.30.00": no spaces or colons, so a stored
	 * date survives the requests that reparse their map text. The server uses the same pattern.
	 */
	private static final String STORED_PATTERN = "yyyy-MM-dd'T'HH.mm.ss";
	/**
	 * How dates and times are shown, e.g. "05 Mar 2025" and "02:30 PM".
	 */
	private static final String DATE_PATTERN = "dd MMM yyyy";
	private static final String TIME_PATTERN = "hh:mm a";

	/**
	 * "&" and four hex digits: one character escaped by encodeSpace.
	 */
	private static final Pattern ESCAPED_CHAR = Pattern.compile("&([0-9a-f]{4})");
	/**
	 * Matches named references, decimal references of up to seven digits and hex ones of up to
	 * six; any other ampersand text is left alone.
	 */
	private static final Pattern HTML_ENTITY = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]{1,7}|#x[0-9a-fA-F]{1,6});");

	private StringUtil() {
	}

	/**
	 * Prepares a text value for a request body that decodeSpace finishes. Every character except
	 * an ASCII letter or digit, and the first character always, becomes "&" and its four hex
	 * digits: "2 kg" gives "&0032&0020kg". decodeSpace restores it. Null and "" give null.
	 */
	public static String encodeSpace(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		StringBuilder encoded = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// i > 0 forces the first character into an escape even when it is a letter. c < 128
			// keeps non-ASCII letters, which isLetterOrDigit would accept, escaped as well.
			if (i > 0 && c < 128 && Character.isLetterOrDigit(c)) {
				encoded.append(c);
			} else {
				// Four lowercase hex digits of the UTF-16 unit, which ESCAPED_CHAR requires, so a
				// character outside the BMP becomes two escapes, one per surrogate.
				encoded.append('&').append(String.format(Locale.US, "%04x", (int) c));
			}
		}
		return encoded.toString();
	}

	/**
	 * Turns each encodeSpace escape in a finished JSON text into the JSON escape of the same
	 * character, "\u0020" for "&0020", so the JSON stays valid and plain ASCII.
	 */
	public static String decodeSpace(String json) {
		if (json == null) {
			return null;
		}
		// After Java and regex unescaping, the four backslashes in the replacement are one literal
		// backslash, giving a backslash, a "u" and the captured digits.
		return ESCAPED_CHAR.matcher(json).replaceAll("\\\\u$1");
	}

	/**
	 * Drops the entries whose value is "", in place. Null values stay: a request sends them as
	 * JSON null, which clears the field on the server.
	 */
	public static void removeEmptyValues(Map<String, Object> values) {
		// Removing through the values iterator removes the whole entry from the map.
		Iterator<Object> iterator = values.values().iterator();
		while (iterator.hasNext()) {
			if ("".equals(iterator.next())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Replaces the HTML character references in value, such as "&amp;" and "&#39;". Text without
	 * any comes back unchanged.
	 */
	public static String decodeHTML(String value) {
		if (value == null || value.indexOf('&') < 0) {
			return value;
		}
		Matcher matcher = HTML_ENTITY.matcher(value);
		StringBuffer decoded = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps a decoded "$" or backslash from being read as a group
			// reference.
			matcher.appendReplacement(decoded, Matcher.quoteReplacement(decodeEntity(matcher.group(1), matcher.group())));
		}
		matcher.appendTail(decoded);
		return decoded.toString();
	}

	private static String decodeEntity(String name, String reference) {
		switch (name) {
		case "amp":
			return "&";
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "apos":
			return "'";
		default:
			// The regex guarantees digits here, and at most seven decimal or six hex digits always
			// fit in an int, so parseInt cannot fail.
			int codePoint = name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
			// Values above U+10FFFF keep the reference text, so "&#9999999;" stays as written.
			return Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : reference;
		}
	}

	public static String getCurrentTime() {
		return getStringForDate(new Date());
	}

	/**
	 * The stored form of date.
	 */
	public static String getStringForDate(Date date) {
		return new SimpleDateFormat(STORED_PATTERN, Locale.US).format(date);
	}

	/**
	 * Reads a stored date. Returns null for null or any other text.
	 */
	public static Date getDateFromStringInOriginalFormat(String stored) {
		return parse(stored, new SimpleDateFormat(STORED_PATTERN, Locale.US));
	}

	/**
	 * The shown date of a stored date. Text that is not a stored date comes back unchanged.
	 */
	public static String convertDate(String stored) {
		return convert(stored, new SimpleDateFormat(STORED_PATTERN, Locale.US), new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()));
	}

	/**
	 * The shown time of a stored date. Text that is not a stored date comes back unchanged.
	 */
	public static String convertTime(String stored) {
		return convert(stored, new SimpleDateFormat(STORED_PATTERN, Locale.US), new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()));
	}

	/**
	 * The stored form, at midnight, of a shown date. Text that is not a shown date comes back
	 * unchanged.
	 */
	public static String convertDateToOriginal(String shown) {
		return convert(shown, new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()), new SimpleDateFormat(STORED_PATTERN, Locale.US));
	}

	/**
	 * The stored form, on 1 January 1970, of a shown time. Text that is not a shown time comes
	 * back unchanged.
	 */
	public static String convertTimeToOriginal(String shown) {
		return convert(shown, new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()), new SimpleDateFormat(STORED_PATTERN, Locale.US));
	}

	private static String convert(String value, SimpleDateFormat from, SimpleDateFormat to) {
		Date date = parse(value, from);
		return date == null ? value : to.format(date);
	}

	private static Date parse(String value, SimpleDateFormat format) {
		if (value == null) {
			return null;
		}
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		format.setLenient(false);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
