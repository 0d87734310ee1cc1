/*
 * Extracts JSON paths from a list of files and returns one FileResultJSONPaths per input, in input
 * order, holding either the paths or a reason message. Only files whose extension equals "json",
 * ignoring case, are parsed, each with a new JSONPathExtractor. A warning is logged when no input
 * had that extension.
 */
package org.brarimex.filters3.json.tool;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.logging.log4j.core.util.FileUtils;
import org.brarimex.filters3.json.filter.JSONPathExtractor;

public class JSONPathsGeneratorCNC {
	private static final Logger LOGGER = Logger.getLogger(JSONPathsGeneratorCNC.class.getName());
	private static final String JSON_EXTENSION = "json";

	public static List<FileResultJSONPaths> extractJsonPaths(List<File> files) {
		// An AtomicBoolean is used because the lambda cannot assign a local variable; it is set
		// even for a missing .json file, so the warning depends only on extensions.
		AtomicBoolean hasValidFiles = new AtomicBoolean(false);
		List<FileResultJSONPaths> result = files.stream().map(file -> {
			final String fileExtension = FileUtils.getFileExtension(file);
			// A null extension is handled like any unsupported one.
			if (fileExtension != null && fileExtension.equalsIgnoreCase(JSON_EXTENSION)) {
				hasValidFiles.set(true);
				if (!file.exists()) {
					return new FileResultJSONPaths(file, "File does not exist, skipping.");
				}
				try {
					final JSONPathExtractor extractor = new JSONPathExtractor();
					final List<String> paths = extractor.extractPaths(file);
					return new FileResultJSONPaths(file, paths);
				} catch (Exception e) {
					return new FileResultJSONPaths(file, "Can't extract paths from invalid file, skipping.");
				}
			} else {
				return new FileResultJSONPaths(file, "File extension is not supported.");
			}
		}).collect(Collectors.toList());

		if(!hasValidFiles.get()) {
			LOGGER.warning("No JSON files found.");
		}

		return result;
	}
}
