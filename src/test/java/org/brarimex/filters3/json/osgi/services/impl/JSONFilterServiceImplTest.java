/*
 * Tests for JSONFilterServiceImpl. createXliffDocument turns a JSON file into a TXLF beside it,
 * and align merges a TXLF back into JSON. The extract and merge helpers run that round trip; merge
 * edits the TXLF XML to add a <target> after each matching <source> before aligning. Both helpers
 * append progress event names to one list, so after extract then merge it holds both sequences in
 * order. The last test drives JSONDocumentAligner directly through its paragraph queue.
 */
package org.brarimex.filters3.json.osgi.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.json.Messages;
import org.brarimex.filters3.json.ValidateJSON;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.utils.NotificationBlockingQueue;
import org.brarimex.foundation3.xliff.filters.XliffAlignerInitializeInfo;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSONFilterServiceImplTest {

    /**
     * Covers escaped quotes, a backslash, an escaped newline, non-ASCII text, nested arrays,
     * numbers, a boolean and null, with four-space indentation and no trailing newline.
     */
    private static final String PRETTY = "{\n    \"title\": \"Hello \\\"world\\\"\",\n    \"nested\": {\n        \"items\": [\n"
            + "            {\n                \"label\": \"Back\\\\slash\\nline\",\n                \"id\": 7\n            },\n"
            + "            {\n                \"label\": \"Ça va\",\n                \"price\": 3.5\n            }\n        ],\n"
            + "        \"numbers\": [\n            1,\n            -2.25,\n            \"x\"\n        ],\n        \"on\": true,\n        \"off\": null\n    }\n}";

    @TempDir
    File dir;

    /**
     * Shared by every progress callback in a test. JUnit's default lifecycle creates a new
     * instance per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private final JSONFilterServiceImpl service = new JSONFilterServiceImpl();

    private File write(String name, String content) throws IOException {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), content);
        return file;
    }

    /**
     * The TXLF is written next to the input as its path plus ".txlf". Settings split at the first
     * '=', as in the other helper. Counts passed to the listener are ignored.
     */
    private XliffDocument extract(File in, String... settings) throws Exception {
        BaseConfiguration config = new BaseConfiguration();
        for (String setting : settings) {
            int eq = setting.indexOf('=');
            config.addProperty(setting.substring(0, eq), setting.substring(eq + 1));
        }
        return service.createXliffDocument(in, new File(in.getPath() + ".txlf"), Locale.US, null, config, 0,
                (event, done, total) -> events.add(event));
    }

    /**
     * Puts a target into each trans-unit whose source is the given text, then merges.
     */
    private String merge(File txlf, String... sourceAndTarget) throws Exception {
        // The source text must match its serialised XML exactly, so markup has to be given in
        // escaped form. Every matching source gets the target. Arguments come in source/target
        // pairs, and an odd count throws when reading past the end.
        String xml = Files.readString(txlf.toPath());
        for (int i = 0; i < sourceAndTarget.length; i += 2) {
            String source = "<source>" + sourceAndTarget[i] + "</source>";
            assertTrue(xml.contains(source), source);
            xml = xml.replace(source, source + "<target>" + sourceAndTarget[i + 1] + "</target>");
        }
        Files.writeString(txlf.toPath(), xml);
        // Output always goes to out.json. The result is decoded as UTF-8, so tests with other
        // encodings read the file themselves.
        File out = new File(dir, "out.json");
        // align gets an empty configuration, so settings given at extraction, such as the target
        // encoding and slash escaping, must travel inside the TXLF.
        service.align(null, new XliffDocument(txlf), out, new BaseConfiguration(), (event, done, total) -> events.add(event));
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void createXliffDocumentWritesTheTxlfAndReturnsItsDocument() throws Exception {
        XliffDocument document = extract(write("in.json", PRETTY));
        List<String> contexts = new ArrayList<>();
        for (XliffParagraph paragraph : document.getParagraphIterator()) {
            contexts.add(paragraph.getUserAttributes().get("json-context"));
        }
        // In the numbers array only "x" holds a letter, so its context is /nested/numbers/[2].
        assertEquals(List.of("/title", "/nested/items/[0]/label", "/nested/items/[1]/label", "/nested/numbers/[2]"), contexts);
        assertTrue(new File(dir, "in.json.txlf").exists());
        assertEquals(List.of("start", "percentage", "end"), events);

        // Each null argument gives a FilterServiceException naming it. The later calls also pass a
        // null configuration and listener, and the argument message is still what is reported.
        FilterServiceException noFile = assertThrows(FilterServiceException.class,
                () -> service.createXliffDocument(null, new File(dir, "x.txlf"), Locale.US, null, new BaseConfiguration(), 0, null));
        assertEquals("null source file", noFile.getMessage());
        assertEquals("null output file", assertThrows(FilterServiceException.class,
                () -> service.createXliffDocument(new File(dir, "in.json"), null, Locale.US, null, null, 0, null)).getMessage());
        assertEquals("null source locale", assertThrows(FilterServiceException.class,
                () -> service.createXliffDocument(new File(dir, "in.json"), new File(dir, "x.txlf"), null, null, null, 0, null)).getMessage());

        // Invalid JSON fails the conversion and no TXLF is written.
        File broken = write("broken.json", "{\"a\": }");
        assertThrows(FilterServiceException.class, () -> extract(broken));
        assertFalse(new File(dir, "broken.json.txlf").exists(), "a failed conversion leaves no TXLF");
    }

    @Test
    void alignWithoutTargetsGivesTheSourceBack() throws Exception {
        extract(write("in.json", PRETTY));
        // With no targets the merge gives back the source. Pretty input gains a trailing newline
        // and one-line input does not. The merge adds startSave and endSave after extract's three
        // events.
        assertEquals(PRETTY + "\n", merge(new File(dir, "in.json.txlf")));
        assertEquals(List.of("start", "percentage", "end", "startSave", "endSave"), events);

        String oneLine = "{\"a\":\"x\",\"b\":[1,{\"c\":\"y\"}],\"d\":{}}";
        extract(write("one.json", oneLine));
        assertEquals(oneLine, merge(new File(dir, "one.json.txlf")));

        String array = "[\n    {\n        \"a\": \"x\"\n    },\n    \"y\",\n    2\n]";
        extract(write("array.json", array));
        assertEquals(array + "\n", merge(new File(dir, "array.json.txlf")));

        String tabs = "{\n\t\"a\": 'Single',\n\t\"b\": [\n\t\t\"x\\/y \\u00e9\"\n\t]\n}";
        extract(write("tabs.json", tabs));
        assertEquals("{\n\t\"a\": 'Single',\n\t\"b\": [\n\t\t\"x/y é\"\n\t]\n}\n", merge(new File(dir, "tabs.json.txlf")),
                "escaped solidus and unicode come back as the same value");

        extract(write("slash.json", "{\"b\": \"<i>Go<\\/i> a/b\"}"), "filters.json.target.escapeForwardSlash=true");
        // With escapeForwardSlash set at extraction, every / is written as \/, and the already
        // escaped <\/i> is not doubled.
        assertEquals("{\"b\": \"<i>Go<\\/i> a\\/b\"}", merge(new File(dir, "slash.json.txlf")), "each slash escaped once");
    }

    @Test
    void alignWritesTheTranslationsEscaped() throws Exception {
        extract(write("in.json", PRETTY));
        // The target's quote, backslash and newline must come out as \", \\ and \n. The
        // untranslated label keeps its original escapes, and the whole output must pass strict
        // validation.
        String out = merge(new File(dir, "in.json.txlf"), "Hello \"world\"", "Bonjour \"monde\" \\ fin\nligne",
                "Ça va", "Très bien");
        assertTrue(out.contains("\"title\": \"Bonjour \\\"monde\\\" \\\\ fin\\nligne\","), out);
        assertTrue(out.contains("\"label\": \"Très bien\","), out);
        assertTrue(out.contains("\"label\": \"Back\\\\slash\\nline\","), out);
        assertNull(new ValidateJSON().strictValidateJson(out));

        // The replace turns '' into \', so the input is {'a': 'it\'s'}. Inside single quotes the
        // merge escapes ' but leaves " alone.
        extract(write("sq.json", "{'a': 'it''s'}".replace("''", "\\'")));
        assertEquals("{\"a\": 'c\\'est \"ça\"'}", merge(new File(dir, "sq.json.txlf"), "it's", "c'est \"ça\""));
    }

    @Test
    void alignWritesTheTargetEncoding() throws Exception {
        extract(write("in.json", "{\"a\": \"Ça\"}"), "filters.json.targetencoding=US-ASCII");
        assertEquals("{\"a\": \"\\u00C7a\"}", merge(new File(dir, "in.json.txlf")));

        extract(write("in.json", "{\"a\": \"Ça\"}"), "filters.json.targetencoding=UTF-16LE");
        merge(new File(dir, "in.json.txlf"));
        assertEquals("{\"a\": \"Ça\"}", Files.readString(new File(dir, "out.json").toPath(), StandardCharsets.UTF_16LE));

        Charset cp1252 = Charset.forName("windows-1252");
        File in = new File(dir, "cp.json");
        Files.writeString(in.toPath(), "{\n    \"a\": \"Café €\"\n}", cp1252);
        // Reading and writing in windows-1252 keeps é and €.
        extract(in, "filters.json.sourceencoding=windows-1252", "filters.json.targetencoding=windows-1252");
        merge(new File(dir, "cp.json.txlf"));
        assertEquals("{\n    \"a\": \"Café €\"\n}\n", Files.readString(new File(dir, "out.json").toPath(), cp1252));
    }

    @Test
    void alignPutsHtmlTagsAndAttributesBack() throws Exception {
        extract(write("in.json", "{\"h\": \"<p>Some <b>bold</b> and <a title=\\\"Tip\\\">link</a></p>\"}"),
                "filters.json.parseHTML=true", "filters.json.html.translatable.attributes=title");
        // "Tip" is paragraph 1, and the main paragraph's source refers to it through sub xid 1.
        // The target keeps the same bpt/ept/sub markup, and the merge rebuilds the HTML with the
        // translated attribute and its quotes escaped again.
        assertEquals("{\"h\": \"<p>Du <b>gras</b> et <a title=\\\"Astuce\\\">lien</a></p>\"}", merge(new File(dir, "in.json.txlf"),
                "Tip", "Astuce",
                "Some <bpt id=\"0\" rid=\"1\" ctype=\"bold\">&lt;b&gt;</bpt>bold<ept id=\"1\" rid=\"1\">&lt;/b&gt;</ept> and "
                        + "<bpt id=\"2\" rid=\"2\" ctype=\"link\">&lt;a title=\"<sub xid=\"1\" datatype=\"json\" ctype=\"html\"/>\"&gt;</bpt>"
                        + "link<ept id=\"3\" rid=\"2\">&lt;/a&gt;</ept>",
                "Du <bpt id=\"0\" rid=\"1\" ctype=\"bold\">&lt;b&gt;</bpt>gras<ept id=\"1\" rid=\"1\">&lt;/b&gt;</ept> et "
                        + "<bpt id=\"2\" rid=\"2\" ctype=\"link\">&lt;a title=\"<sub xid=\"1\" datatype=\"json\" ctype=\"html\"/>\"&gt;</bpt>"
                        + "lien<ept id=\"3\" rid=\"2\">&lt;/a&gt;</ept>"));
    }

    @Test
    void alignRefusesATxlfWithoutHiddenSegmentsAndLeavesNoTarget() throws Exception {
        extract(write("in.json", "{\"a\": \"x\"}"));
        File txlf = new File(dir, "in.json.txlf");
        // Without the hidden-segments marker, align refuses with the JSONAligner.1 message. Each
        // extract below rewrites the TXLF before the next edit.
        Files.writeString(txlf.toPath(), Files.readString(txlf.toPath()).replace("hidden-segments", "other"));
        FilterServiceException refused = assertThrows(FilterServiceException.class, () -> merge(txlf));
        assertEquals(Messages.getString("JSONAligner.1"), refused.getMessage());

        extract(write("in.json", "{\"a\": \"x\"}"));
        // The placeholder now names a paragraph that does not exist, so the merge fails and no
        // out.json is written. The symbolic link below needs that file to be absent.
        Files.writeString(txlf.toPath(), Files.readString(txlf.toPath()).replace("{1}", "{9}"));
        File out = new File(dir, "out.json");
        assertThrows(FilterServiceException.class,
                () -> service.align(null, new XliffDocument(txlf), out, new BaseConfiguration(), null));
        assertFalse(out.exists(), "a failed merge leaves no target file");
        extract(write("in.json", "{\"a\": \"x\"}"));
        // Points the output at a device whose writes fail, so the error only appears when the data
        // is flushed.
        Files.createSymbolicLink(out.toPath(), Path.of("/dev/full"));
        assertThrows(FilterServiceException.class, () -> service.align(null, new XliffDocument(txlf), out, new BaseConfiguration(), null),
                "a write that fails on close is an error");
        // A null document or a null output file is refused.
        assertThrows(FilterServiceException.class, () -> service.align(null, null, out, null, null));
        assertThrows(FilterServiceException.class, () -> service.align(null, new XliffDocument(txlf), null, null, null));
    }

    @Test
    void describesItselfToTheFramework() {
        // The extension check ignores case, since "a.JSON" is accepted with the highest priority.
        ContentDetectorInfo<FilterService> info = service.supports(new File("a.JSON"), List.of());
        assertEquals(Integer.MAX_VALUE, info.getPriority());
        assertEquals("JSON files (*.json)", info.getPrettyName());
        assertEquals("json", info.getExtension());
        assertNull(service.supports(new File("a.xml"), List.of()));
        // Compares key order, so the returned map must keep its insertion order.
        assertEquals(List.of("filters.json.parseHTML", "filters.json.breakOnNewline", "filters.json.inline-tag-regex",
                "filters.json.external-tag-regex", "filters.json.targetencoding", "filters.json.populateSourceToTarget",
                "filters.json.encode.unicode"), new ArrayList<>(service.getPossibleConfigurations().keySet()));
        assertEquals("x-json", service.getDatatype());
        assertEquals(List.of("json"), service.getSupportedExtensions());
        assertEquals(List.of("JSON files (*.json)"), service.getPrettyNames());
        assertTrue(service.getNewInstance() instanceof JSONFilterServiceImpl);
        assertNotSame(service, service.getNewInstance());
    }

    @Test
    void documentAlignerPutsEachParagraphInItsPlaceholder() throws Exception {
        extract(write("in.json", "{\"a\": \"One\", \"b\": 'Two'}"));
        File txlf = new File(dir, "in.json.txlf");
        Files.writeString(txlf.toPath(), Files.readString(txlf.toPath()).replace("<source>One</source>",
                "<source>One</source><target>Un \"1\"</target>"));
        XliffDocument document = new XliffDocument(txlf);

        JSONDocumentAligner aligner = new JSONDocumentAligner();
        NotificationBlockingQueue<XliffParagraph> queue = new NotificationBlockingQueue<>();
        // The skeleton holds no quotes around the placeholders. The aligner supplies them per
        // paragraph: double quotes with escaping for unit 1's target, and the single quotes kept
        // for unit 2.
        aligner.initializeAligner(new XliffAlignerInitializeInfo("{\"a\": \ufffc{1}\ufffc, \"b\": \ufffc{2}\ufffc}", Locale.US, null), queue);
        queue.put(document.getParagraphById("1"));
        queue.put(document.getParagraphById("2"));
        // null marks the end of the queue, and align consumes paragraphs until it reaches that
        // marker.
        queue.put(null);
        aligner.align();
        File out = new File(dir, "aligned.json");
        aligner.writeAlignedDocument(out);
        assertEquals("{\"a\": \"Un \\\"1\\\"\", \"b\": 'Two'}", Files.readString(out.toPath()));
        assertTrue(queue.isConsumerDone());

        // Reinitialising with the same queue and a skeleton needing two paragraphs, but only one
        // supplied before the null, makes align throw.
        aligner.initializeAligner(new XliffAlignerInitializeInfo("[\ufffc{1}\ufffc, \ufffc{2}\ufffc]", Locale.US, null), queue);
        queue.put(document.getParagraphById("1"));
        queue.put(null);
        assertEquals("There are no more paragraphs in the XLIFF document.",
                assertThrows(RuntimeException.class, aligner::align).getMessage());
    }
}
