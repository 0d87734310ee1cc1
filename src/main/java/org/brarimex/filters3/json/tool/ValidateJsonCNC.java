package org.brarimex.filters3.json.tool;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.foundation3.encoding.CharsetPrinter;

public class ValidateJsonCNC {
	/**
	 * Shared mapper; trailing tokens make the content invalid, so "{} {}" fails instead of parsing
	 * only the first value.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

	/**
	 * Every input lands in exactly one of the two lists, keeping its order.
	 */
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
			return null;
		}

		String content;
		try {
			// The encoding is guessed per file before reading, so files that are not UTF-8 are
			// decoded before parsing.
			String encoding = new CharsetPrinter().guessEncoding(file);

			content = FileUtils.readFileToString(file, encoding);
		} catch (IOException ex) {
			return "cannot read file: " + ex.getMessage();
		}

		return strictValidateJson(content);
	}

	private String strictValidateJson(final String content) {
		try {
			mapper.readValue(StringUtils.removeStart(content, "\uFEFF"), JsonNode.class);
		} catch (JacksonException exception) {
			// An empty message gives a generic error; otherwise the original message is reported
			// with its column and line.
			final Optional<String> message = exception.getMessage().lines().findFirst();
			return message.isEmpty() ? "unexpected error: %s".formatted(exception.getMessage()) :
					"%s at [character %d line %d]".formatted(exception.getOriginalMessage(), exception.getLocation().getColumnNr(), exception.getLocation().getLineNr());
		}
		// Null means valid; callers test it with isNotBlank.
		return null;
	}
}
