/*
 * Tests the three command-line programs ConvertJSON, ValidateJSON and JSONHtmlPreview through
 * main2, which returns the exit code instead of exiting. Each test writes its inputs into a fresh
 * JUnit temporary directory and runs a program through run. It then checks the exit code, the
 * captured error output and the files written beside the inputs. The helpers write, read and path
 * all resolve names against that directory, and run leaves the output of the latest call in stderr
 * for the assertions that follow.
 */
package org.brarimex.filters3.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.ToIntFunction;

import org.brarimex.filters3.json.tool.JSONHtmlPreview;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramsTest
{
    @TempDir
    File dir;

    /**
     * Each run overwrites this field, so every assertion on it refers to the most recent call.
     */
    private String stderr;

    private File write(String name, String content) throws IOException
    {
        File file = new File(dir, name);
        // Creates subdirectories so names such as "sub/b.json" can be written directly.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }

    private String read(String name) throws IOException
    {
        return Files.readString(new File(dir, name).toPath());
    }

    /**
     * Swaps System.err for an auto-flushing buffer and restores it in finally, so a program that
     * throws still leaves the real stream in place and its partial output in stderr.
     */
    private int run(ToIntFunction<String[]> program, String... args)
    {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try
        {
            return program.applyAsInt(args);
        }
        finally
        {
            System.setErr(err);
            stderr = captured.toString();
        }
    }

    private String path(String name)
    {
        return new File(dir, name).getPath();
    }

    @Test
    void convertJsonWritesATxlfBesideEachFile() throws IOException
    {
        write("a.json", "{\n    \"menu\": {\n        \"items\": [\n            {\"label\": \"Open\", \"n\": 1},\n"
                + "            {\"label\": \"Close\", \"on\": true, \"z\": null, \"code\": \"123\"}\n        ]\n    }\n}");
        write("sub/b.json", "[\"Hi\"]");
        write("sub/c.txt", "{\"t\": \"Text\"}");
        write("e.json", "");
        write("x.json", "{\"a\": \"b\" \"c\": 1}");
        File config = write("c.properties", "filters.json.targetencoding=ISO-8859-1\n");

        // Five inputs are reported because the directory sub contributes only b.json (c.txt is
        // left out) and the missing path is still counted: a, b, e, missing and x. The run still
        // exits with 0 although three of the files fail.
        assertEquals(0, run(ConvertJSON::main2, "-v", "-l", "fr-CA", "-p", "1", "-c", config.getPath(), path("a.json"),
                path("sub"), path("e.json"), path("missing.json"), path("x.json")));
        assertTrue(stderr.startsWith("Converting 5 files."), stderr);
        String txlf = read("a.json.txlf");
        assertTrue(txlf.contains("source-language=\"fr-CA\""), txlf);
        assertTrue(txlf.contains("<prop prop-type=\"target-encoding\">ISO-8859-1</prop>"), txlf);
        // The second array item's label lands in the second group and unit, and its JSON path
        // shows the array index 1.
        assertTrue(txlf.contains("<group id=\"page-2\">\n<trans-unit id=\"2\">\n<source>Close</source>\n"
                + "<prop-group name=\"user-attributes\"><prop prop-type=\"json-context\">/menu/items/[1]/label</prop>"), txlf);
        // The skeleton keeps the 16-space indentation and the non-text values as written,
        // including the numeric-looking string "123", and puts a placeholder where the label was.
        assertTrue(txlf.contains("\"label\": \"\ufffc{2}\ufffc\",\n                \"on\": true,\n                \"z\": null,\n"
                + "                \"code\": \"123\"\n"), txlf);
        assertTrue(new File(dir, "sub/b.json.txlf").exists());
        assertFalse(new File(dir, "sub/c.txt.txlf").exists());
        assertTrue(stderr.contains("File " + path("e.json") + " is empty."), stderr);
        assertFalse(new File(dir, "e.json.txlf").exists());
        assertTrue(stderr.contains("File " + path("missing.json") + " does not exist, skipping."), stderr);
        assertTrue(stderr.contains("Errors encountered during conversion of " + path("x.json") + "."), stderr);
        assertTrue(read("x.json.errors").contains("Expected a ',' or '}' at 10 [character 11 line 1]"));
        assertTrue(stderr.matches("(?s).*\\d+ms\\..*"), stderr);

        // A timestamp of 0 serves as a marker: if a later run rewrote the file, its timestamp
        // would change.
        new File(dir, "sub/b.json.txlf").setLastModified(0);
        assertEquals(0, run(ConvertJSON::main2, "-i", "-x", "txt", path("sub")));
        assertTrue(new File(dir, "sub/c.txt.txlf").exists());
        assertEquals(0, new File(dir, "sub/b.json.txlf").lastModified(), "-x txt leaves the json files alone");
        // With -i, b.json is skipped because its TXLF exists, but x.json has only an .errors file,
        // so it is converted again and fails again.
        assertEquals(0, run(ConvertJSON::main2, "-i", path("sub"), path("x.json")));
        assertEquals(0, new File(dir, "sub/b.json.txlf").lastModified(), "-i skips a converted file");
        assertTrue(stderr.contains("Errors encountered during conversion of " + path("x.json")), "-i redoes a failed one");
    }

    @Test
    void convertJsonRefusesBadOptions()
    {
        // Help and unknown options exit with 1 and print the usage. Bad values for -l, -t, -p or
        // -c return -1 before any file is touched.
        assertEquals(1, run(ConvertJSON::main2, "-h"));
        assertTrue(stderr.startsWith("Usage: ConvertJSON"), stderr);
        assertEquals(1, run(ConvertJSON::main2, "-q"));
        assertTrue(stderr.startsWith("Unrecognized option -q.\n\nUsage: ConvertJSON"), stderr);
        assertEquals(-1, run(ConvertJSON::main2, "-l", "french!", "a.json"));
        assertTrue(stderr.startsWith("Invalid locale -l french!"), stderr);
        assertEquals(-1, run(ConvertJSON::main2, "-t", "EBCDIC", "a.json"));
        assertEquals(-1, run(ConvertJSON::main2, "-p", "-2", "a.json"));
        assertEquals(-1, run(ConvertJSON::main2, "-c", path("none.properties"), "a.json"));
        assertEquals(1, run(ConvertJSON::main2, path("none.txt")));
        assertTrue(stderr.startsWith("No input files found."), stderr);
    }

    @Test
    void validateJsonPrintsEachBadFile() throws IOException
    {
        write("v/good.json", "{\"a\": [1, 2.5, true, null]}");
        write("v/bad.json", "{\n  \"a\": 1\n  \"b\": 2\n}");
        write("v/empty.json", "");
        write("v/hello.json", "hello");
        // Comments and single quotes pass the default validator, so this file produces no error in
        // the first run but fails under -s.
        write("v/lenient.json", "{\n  // comment\n  'a': 'x'\n}");

        assertEquals(0, run(ValidateJSON::main2, path("v")));
        assertTrue(stderr.startsWith("Validating 5 files.\n"), stderr);
        assertTrue(stderr.contains("JSON error in `" + path("v/bad.json") + "': Expected a ',' or '}' at 13 [character 3 line 3]"), stderr);
        assertTrue(stderr.contains("JSON error in `" + path("v/empty.json") + "': JSON content is empty"), stderr);
        assertTrue(stderr.contains("JSON error in `" + path("v/hello.json") + "': JSON content does not begin with '{' or '['."), stderr);
        // Four lines means the header plus the three errors, so good.json and lenient.json print
        // nothing.
        assertEquals(4, stderr.lines().count(), stderr);

        assertEquals(0, run(ValidateJSON::main2, "-s", path("v/good.json"), path("v/bad.json"), path("v/lenient.json")));
        assertTrue(stderr.startsWith("Validating 3 files.\nJSON error in `" + path("v/bad.json") + "': Unexpected character"), stderr);
        assertTrue(stderr.contains("was expecting comma to separate Object entries at [character 3 line 3]"), stderr);
        assertTrue(stderr.contains("JSON error in `" + path("v/lenient.json") + "'"), stderr);
        assertEquals(3, stderr.lines().count(), stderr);
        write("bom.json", "\uFEFF{\"a\": 1}");
        // The exact comparison shows that the byte order mark file adds no line, while the empty
        // file is reported with the stricter parser's wording.
        assertEquals(0, run(ValidateJSON::main2, "-s", path("v/empty.json"), path("bom.json")));
        assertEquals("Validating 2 files.\nJSON error in `" + path("v/empty.json") + "': No content to map due to end-of-input"
                + " at [character 0 line 1]\n", stderr, "an empty file is an error, a byte order mark is not");

        assertEquals(1, run(ValidateJSON::main2));
        assertTrue(stderr.startsWith("No input files found.\n\nUsage: ValidateJSON"), stderr);
        assertEquals(1, run(ValidateJSON::main2, "-h"));
    }

    @Test
    void jsonHtmlPreviewWritesAPageBesideEachTxlf() throws IOException
    {
        File json = write("p/x.json", "{\n    \"a\": \"One\",\n    \"b\": \"Some <b>bold</b>\",\n    \"c\": \"12\"\n}");
        // The config turns on HTML parsing. A target is then spliced into the TXLF by replacing
        // the first source element, so the preview has one translated segment and one untranslated
        // one.
        File config = write("html.properties", "filters.json.parseHTML=true\n");
        run(ConvertJSON::main2, "-c", config.getPath(), json.getPath());
        File txlf = new File(dir, "p/x.json.txlf");
        Files.writeString(txlf.toPath(), Files.readString(txlf.toPath()).replace("<source>One</source>",
                "<source>One</source><target>Un</target>"));

        assertEquals(0, run(JSONHtmlPreview::main2, path("p")));
        assertEquals("Processing 1 file.\nDone.\n", stderr);
        String page = read("p/x.json.txlf.html");
        // Each segment is framed by two anchors carrying its id. The text shown is the target when
        // there is one ("Un") and the source otherwise, with markup escaped, and "12" stays plain
        // because it isn't a segment.
        assertTrue(page.contains("<pre>{\n    \"a\": \"<a href=\"https://www.segments.example/segmentId=1\"></a>Un"
                + "<a href=\"https://www.segments.example/segmentId=1\"></a>\",\n    \"b\": \""
                + "<a href=\"https://www.segments.example/segmentId=2\"></a>Some &lt;b&gt;bold&lt;/b&gt;"
                + "<a href=\"https://www.segments.example/segmentId=2\"></a>\",\n    \"c\": \"12\"\n}"), page);
        // Three entries (the JSON, the TXLF and the page) show that the preview leaves no other
        // files behind.
        assertEquals(3, new File(dir, "p").list().length, "the page beside the json and the txlf");

        File cp = write("cp/y.json", "{\"a\": \"Café €\"}");
        run(ConvertJSON::main2, "-c", write("cp.properties", "filters.json.targetencoding=windows-1252\n").getPath(), cp.getPath());
        assertEquals(0, run(JSONHtmlPreview::main2, path("cp")));
        // The é and € survive only if the merged JSON is read back in windows-1252, the encoding
        // the config chose.
        assertTrue(read("cp/y.json.txlf.html").contains("</a>Café €<a"), "the merged file is read in its target encoding");

        // A .json path yields no input for the preview, so it reports none found and exits with 1.
        assertEquals(1, run(JSONHtmlPreview::main2, path("p/x.json")));
        assertTrue(stderr.startsWith("No input files found."), stderr);
        assertEquals(1, run(JSONHtmlPreview::main2, "-h"));
        assertTrue(stderr.startsWith("Usage: JSONHtmlPreview"), stderr);
    }
}
