/*
 * Checks two JSON tools against files written into a temporary folder.
 * JSONPathsGeneratorCNC.extractJsonPaths gives each file either the paths of its string values or
 * a message. ValidateJsonCNC.validateJsonFiles sorts files into valid and invalid lists and
 * records an error on each invalid one.
 */
package org.brarimex.filters3.json.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.brarimex.filters3.json.filter.JSONPathExtractor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSONToolsTest {

	/**
	 * JUnit injects a fresh folder for each test and deletes it afterwards.
	 */
	@TempDir
	File dir;

	private File write(String name, String content) throws IOException {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), content);
		return file;
	}

	@Test
	void extractJsonPathsGivesPathsOrAMessagePerFile() throws IOException {
		File a = write("a.json", "{\"a\":[{\"b\":\"x\"}],\"c\":\"y\",\"n\":1, 's': ['p', ['q']]}");
		File b = write("b.txt", "{}");
		File missing = new File(dir, "missing.json");
		File broken = write("broken.json", "{\"a\": }");

		List<FileResultJSONPaths> results = JSONPathsGeneratorCNC.extractJsonPaths(List.of(a, b, missing, broken));

		assertEquals(a, results.get(0).getFile());
		// Only string values give a path: "n":1 gives none, and arrays and objects give none of
		// their own. The single-quoted 's' entry is read like the others, and array items appear
		// as [index].
		assertEquals(List.of("/a/[0]/b", "/c", "/s/[0]", "/s/[1]/[0]"), results.get(0).getPaths());
		assertNull(results.get(0).getMessage());
		// Results come one per file in input order. b.txt is refused for its extension even though
		// its content is valid JSON.
		assertEquals("File extension is not supported.", results.get(1).getMessage());
		assertEquals("File does not exist, skipping.", results.get(2).getMessage());
		assertEquals("Can't extract paths from invalid file, skipping.", results.get(3).getMessage());

		JSONPathExtractor extractor = new JSONPathExtractor();
		assertThrows(RuntimeException.class, () -> extractor.extractPaths(write("half.json", "{\"a\": [{\"b\": }")));
		// The extractor is reused after the failed parse, so this checks that no state from
		// half.json, such as a half-built path, reaches the next result.
		assertEquals(List.of("/c"), extractor.extractPaths(write("c.json", "{\"c\": \"z\"}")), "a failed file leaves no path behind");
	}

	@Test
	void validateJsonFilesSplitsValidAndInvalidInOrder() throws IOException {
		JsonFileData good = new JsonFileData(write("good.json", "{\"a\": [1, 2]}"), "1", "good.json");
		JsonFileData comment = new JsonFileData(write("comment.json", "{\n  // no\n  \"a\": 1\n}"), "2", "comment.json");
		JsonFileData missing = new JsonFileData(new File(dir, "missing.json"), "3", "missing.json");
		JsonFileData alsoGood = new JsonFileData(write("also.json", "[]"), "4", "also.json");
		JsonFileData bom = new JsonFileData(write("bom.json", "\uFEFF{}"), "5", "bom.json");
		JsonFileData empty = new JsonFileData(write("empty.json", " "), "6", "empty.json");

		ValidatedJsonFiles result = new ValidateJsonCNC().validateJsonFiles(List.of(good, comment, missing, alsoGood, bom, empty));

		// The BOM file counts as valid, while the file holding only a space is invalid; both lists
		// keep the input order.
		assertEquals(List.of(good, alsoGood, bom), result.getValidFiles());
		assertEquals(List.of(comment, missing, empty), result.getInvalidFiles());
		assertTrue(comment.getErrorMessage().endsWith("at [character 3 line 2]"), comment.getErrorMessage());
		// The messages are set on the given JsonFileData objects, so the test reads them from its
		// own inputs.
		assertEquals("File does not exist.", missing.getErrorMessage());
	}
}
