/*
 * Sorts JsonFileData entries into valid and invalid groups. Each file is checked for existence,
 * then read with a guessed encoding and passed to ValidateJSON.strictValidateJson. A non-blank
 * result is taken as the error and stored on the entry before it goes to the invalid list.
 */
package org.brarimex.filters3.json.tool;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.filters3.json.ValidateJSON;
import org.brarimex.foundation3.encoding.CharsetPrinter;

public class ValidateJsonCNC {
	public ValidatedJsonFiles validateJsonFiles(List<JsonFileData> files) {
		final ValidatedJsonFiles validatedJsonFiles = new ValidatedJsonFiles();
		for (JsonFileData fileData : files) {
			final File jsonFile = fileData.getFile();
			if (!jsonFile.exists()) {
				fileData.setErrorMessage("File does not exist.");
				validatedJsonFiles.addInvalidFile(fileData);
				continue;
			}

			final String error = strictValidateJsonFile(jsonFile);
			// A null or blank result means the content passed validation.
			if (StringUtils.isNotBlank(error)) {
				fileData.setErrorMessage(error);
				validatedJsonFiles.addInvalidFile(fileData);
			} else {
				validatedJsonFiles.addValidFile(fileData);
			}
		}
		return validatedJsonFiles;
	}

	private String strictValidateJsonFile(File file) {
		if (!file.exists()) {
			// A missing file yields no error here; validateJsonFiles rejects missing files before
			// calling this.
			return null;
		}

		String content;
		try {
			String encoding = new CharsetPrinter().guessEncoding(file);

			content = FileUtils.readFileToString(file, encoding);
		} catch (IOException ex) {
			// A read failure becomes an error string rather than an exception, so the file lands
			// in the invalid list.
			return "cannot read file: " + ex.getMessage();
		}

		return new ValidateJSON().strictValidateJson(content);
	}
}
