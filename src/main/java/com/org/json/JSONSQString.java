package com.org.json;

/**
 * A string value that the document wrote in single quotes; toString gives its text.
 */
public class JSONSQString {

	/**
	 * Kept apart from String so writing back restores the single quotes.
	 */
	private final String text;

	public JSONSQString(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
