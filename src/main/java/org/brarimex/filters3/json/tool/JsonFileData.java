/*
 * Holds one input file with its identifier and file name, plus an error message that stays null
 * until validation sets one.
 */
package org.brarimex.filters3.json.tool;

import java.io.File;

public class JsonFileData {
	private final File file;
	private final String identifier;
	private final String filename;
	/**
	 * The only mutable field, filled by ValidateJsonCNC when a file is rejected.
	 */
	private String errorMessage;

	public JsonFileData(File file, String identifier, String filename) {
		this.file = file;
		this.identifier = identifier;
		this.filename = filename;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return filename;
	}

	public String getIdentifier() {
		return identifier;
	}
}
