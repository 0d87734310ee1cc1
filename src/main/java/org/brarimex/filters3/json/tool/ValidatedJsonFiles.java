/*
 * Gathers the outcome of ValidateJsonCNC.validateJsonFiles in two lists kept in insertion order.
 * Getters return the stored lists themselves, so callers see and can change them.
 */
package org.brarimex.filters3.json.tool;

import java.util.ArrayList;
import java.util.List;

public class ValidatedJsonFiles {
	private final List<JsonFileData> validFiles = new ArrayList<>();
	private final List<JsonFileData> invalidFiles = new ArrayList<>();

	public void addValidFile(JsonFileData file) {
		this.validFiles.add(file);
	}

	public void addInvalidFile(JsonFileData file) {
		this.invalidFiles.add(file);
	}

	public List<JsonFileData> getValidFiles() {
		return this.validFiles;
	}

	public List<JsonFileData> getInvalidFiles() {
		return this.invalidFiles;
	}
}
