package org.brarimex.filters3.json.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A simple utility to detect encoding of the JSON file.<br>
 * It searches only for BOM tags supported by JDK.<br>
 * It does not support detection of other encodings for example windows-1252.
 * If there is no BOM it returns UTF-8 encoding.
 */
public class JSONEncodingDetector {

	/**
	 * Detects encoding of the JSON file.
	 *
	 * @param file file object
	 * @return encoding name or null
	 */
	public static String detectEncoding(File file) throws IOException {
		// A missing file yields null rather than the UTF-8 default, so callers can tell the two
		// apart.
		if (!file.exists()) {
			return null;
		}

		try (FileInputStream fis = new FileInputStream(file)) {
			byte[] bom = new byte[4];
			// A single read may return fewer than four bytes, or -1 on an empty file; every check
			// below tests readBytes first, so short files fall through to UTF-8.
			int readBytes = fis.read(bom, 0, bom.length);

			// utf-8
			if (readBytes >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
				return "UTF-8";
			}

			// utf-16be
			if (readBytes >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
				return "UTF-16BE";
			}

			// utf-16le
			if (readBytes >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
				if (readBytes >= 4 && bom[2] == 0x00 && bom[3] == 0x00) {
					return "UTF-32LE";
				}

				return "UTF-16LE";
			}

			// utf-32be
			if (readBytes >= 4 && bom[0] == 0x00 && bom[1] == 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
				return "UTF-32BE";
			}
		}

		return "UTF-8";
	}

	/**
	 * Detects encoding of the JSON file.
	 *
	 * @param filename filename
	 * @return encoding name or null
	 */
	public static String detectEncoding(String filename) throws IOException {
		return detectEncoding(new File(filename));
	}
}
