package com.org.json;

/**
 * Thrown when JSON text can't be read, or when a value is missing or of another type than asked.
 */
public class JSONException extends RuntimeException {

	/**
	 * Fixed serial version; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
