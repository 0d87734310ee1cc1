package org.brarimex.filters3.json.tool;

import java.io.File;
import java.util.List;

/**
 * The result for one file: either its JSON paths or a message saying why it has none.
 */
public class FileResultJSONPaths {
	private final File file;
	private final List<String> paths;
	private final String message;

	/**
	 * A failed file: paths stay null, so callers check getMessage before using getPaths.
	 */
	public FileResultJSONPaths(File file, String message) {
		this.file = file;
		this.paths = null;
		this.message = message;
	}

	/**
	 * A read file: message stays null, even when the list is empty.
	 */
	public FileResultJSONPaths(File file, List<String> paths) {
		this.file = file;
		this.paths = paths;
		this.message = null;
	}

	public File getFile() {
		return file;
	}

	public List<String> getPaths() {
		return paths;
	}

	public String getMessage() {
		return message;
	}
}
