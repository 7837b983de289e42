/*
 * Checked exception for malformed input that can carry a UsdStatusCode. hasStatusCode tells
 * callers whether a status code was attached before they read it.
 */
package com.ralvenex.unitecommon;

import com.ralvenex.unitecommon.elements.usd.UsdStatusCode;

import java.util.Locale;

public class UniteFormatException extends Exception {
	private static final long serialVersionUID = 2L;
	
	private UsdStatusCode mStatusCode;
	
	public UniteFormatException(String message) {
		super(message);
	}

	public UniteFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Formats with Locale.US, so numbers in the message read the same whatever the device locale
	 * is.
	 */
	public UniteFormatException(String detailFormat, Object...formatArguments) {
		super(String.format(Locale.US, detailFormat, formatArguments));
	}

	/**
	 * Only this constructor sets the status code; with the other constructors getStatusCode
	 * returns null.
	 */
	public UniteFormatException(UsdStatusCode statusCode, String detailFormat, Object...formatArguments) {
		this(detailFormat, formatArguments);
		mStatusCode = statusCode;
	}

	public boolean hasStatusCode() {
		return (mStatusCode != null);
	}
	
	public UsdStatusCode getStatusCode() {
		return mStatusCode;
	}
}
