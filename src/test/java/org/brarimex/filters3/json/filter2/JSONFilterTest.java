/*
 * Tests for JSONFilter that feed it JSON strings and check the resulting XLIFF. Each test goes
 * through the same steps: the settings become a BaseConfiguration, the filter converts, the TXLF
 * is saved into the temporary directory, and the file is read back as an XliffDocument. The
 * convert helper stores that document in a field, so contexts() and any skeleton assertion after a
 * paragraphs call always see the latest conversion, which makes call order inside a test matter.
 * Paragraph content is flattened to short strings so that text, inline tag types and sub
 * references compare as plain lists.
 */
package org.brarimex.filters3.json.filter2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.brarimex.filters3.json.filter2.plural.ICUMessage;
import org.brarimex.filters3.json.filter2.plural.SelectStatement;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.placeables.XliffSub;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSONFilterTest {

    /**
     * JUnit makes a new temporary directory for each test, and every TXLF written here goes into
     * it.
     */
    @TempDir
    File dir;

    /**
     * Overwritten by each convert call and read by contexts() and the assertions that follow, so
     * it holds only the most recent conversion.
     */
    private XliffDocument document;

    /**
     * Converts the JSON with the settings given as key=value, saves the TXLF and reads it back.
     */
    private XliffDocument convert(String json, String... settings) {
        // Each setting is split at its first '=', so the key ends there and the value may contain
        // '=' itself, as subPrefix1=label=['"] does. A setting with no '=' makes substring(0, -1)
        // throw.
        BaseConfiguration config = new BaseConfiguration();
        for (String setting : settings) {
            int eq = setting.indexOf('=');
            config.addProperty(setting.substring(0, eq), setting.substring(eq + 1));
        }
        JSONFilter filter = new JSONFilter();
        filter.setSourceLocale(Locale.US);
        filter.setConfiguration(config);
        // The nanoTime suffix gives each conversion in one test its own file name.
        File txlf = new File(dir, "x" + System.nanoTime() + ".txlf");
        // Saving and reading back means assertions check what survives XLIFF serialisation, not
        // only the in-memory builder result.
        filter.convertContentWithNewBuilder(json).save(txlf);
        document = new XliffDocument(txlf);
        return document;
    }

    /**
     * Each paragraph as text, its tags as [element ctype:text] and the subs in them as {sub id}.
     */
    private List<String> paragraphs(String json, String... settings) {
        List<String> result = new ArrayList<>();
        for (XliffParagraph paragraph : convert(json, settings).getParagraphIterator()) {
            StringBuilder sb = new StringBuilder();
            // Tags print as [element ctype:content], so a bold opening tag appears as [bpt
            // bold:<b>], while plain text holders are appended unchanged.
            for (TextHolder holder : paragraph.getTranslatedParagraphContentWithSubs().getTextHolderIterator()) {
                if (holder instanceof TypedPlaceable tag) {
                    sb.append('[').append(tag.getTagName()).append(' ').append(tag.getType().getType()).append(':');
                    for (TextHolder part : tag.getTextHolderIterator()) {
                        // A sub prints as the id of the paragraph it points to, so <a title="{2}"
                        // ...> means the title attribute was extracted as paragraph 2.
                        sb.append(part instanceof XliffSub sub ? "{" + sub.getParagraphId() + "}" : part.getText());
                    }
                    sb.append(']');
                } else {
                    sb.append(holder.getText());
                }
            }
            result.add(sb.toString());
        }
        return result;
    }

    /**
     * Collects the json-context user attribute of each paragraph of the last converted document,
     * in paragraph order.
     */
    private List<String> contexts() {
        List<String> result = new ArrayList<>();
        for (XliffParagraph paragraph : document.getParagraphIterator()) {
            result.add(paragraph.getUserAttributes().get("json-context"));
        }
        return result;
    }

    @Test
    void convertContentWithNewBuilderExtractsStringsThatHoldALetter() {
        assertEquals(List.of("Hello", "Open"),
                paragraphs("{\"a\":\"Hello\",\"n\":1,\"b\":true,\"z\":null,\"c\":\"123\",\"arr\":[{\"l\":\"Open\"}]}"));
        assertEquals(List.of("/a", "/arr/[0]/l"), contexts());
        assertEquals("{\"a\":\"\ufffc{1}\ufffc\",\"n\":1,\"b\":true,\"z\":null,\"c\":\"123\",\"arr\":[{\"l\":\"\ufffc{2}\ufffc\"}]}",
                document.getSkeleton());
        assertEquals("x-json", document.getDatatype());
    }

    @Test
    void oneFilterConvertsAgainAndKeepsItsOwnContextAttribute() {
        BaseConfiguration config = new BaseConfiguration();
        config.addProperty("filters.json.stringid.as.context.attribute", "key");
        JSONFilter filter = new JSONFilter();
        filter.setSourceLocale(Locale.US);
        filter.setConfiguration(config);
        // A second filter with an empty configuration must leave the first filter's "key" setting
        // in effect, which the last assertion checks.
        new JSONFilter().setConfiguration(new BaseConfiguration());
        filter.convertContentWithNewBuilder("{\"a\":\"One\"}");
        assertEquals("{\"a\":\"\ufffc{1}\ufffc\"}", filter.getSkeleton());
        File txlf = new File(dir, "again.txlf");
        // Converting again on the same instance must restart paragraph ids at 1 and drop the first
        // skeleton. The pretty-printed input also gets a trailing newline in the skeleton, while
        // the one-line document above does not.
        filter.convertContentWithNewBuilder("{\n    \"b\": \"Two\",\n    \"a\": null\n}").save(txlf);
        assertEquals("{\n    \"b\": \"\ufffc{1}\ufffc\",\n    \"a\": null\n}\n", filter.getSkeleton(), "nothing of the first document");
        assertEquals("/b", new XliffDocument(txlf).getParagraphById("1").getUserAttributes().get("key"));
    }

    @Test
    void extractionModesFollowTheirContextAndValueRules() {
        String json = "{\"a\":\"One\",\"b\":{\"c\":\"Two\",\"d\":\"page.html\"},\"e\":[\"Three\"]}";
        // Mode none plus an include-context rule for /b/.* gives both strings under /b, including
        // "page.html", because the context rule ignores values. The default mode with the exclude
        // rules drops "One" by context and "page.html" by value.
        assertEquals(List.of("Two", "page.html"), paragraphs(json, "filters.json.extractionMode=none",
                "filters.json.doExtractContext.0=/b/.*"));
        assertEquals(List.of("Two", "Three"), paragraphs(json, "filters.json.dontExtractContext.0=/a",
                "filters.json.dontExtractValue.0=.*\\.html"));
        // doExtractValue T.* picks "Two" and "Three" by value, and normalize.jsonpath turns the
        // array index into [], giving /e/[]. The ternary only makes contexts() run after this
        // conversion; an empty result yields null and fails the assertion.
        assertEquals(List.of("/b/c", "/e/[]"), paragraphs(json, "filters.json.extractionMode=none",
                "filters.json.doExtractValue.0=T.*", "filters.json.normalize.jsonpath=true").isEmpty() ? null : contexts());
    }

    @Test
    void htmlTagsBecomePlaceablesAndBlocksSplitParagraphs() {
        // With parseHTML, block tags such as <p> stay in the skeleton and each block becomes its
        // own paragraph. Inline tags become bpt/ept/ph placeables with a ctype. The title
        // attribute is extracted as paragraph 2, so it is numbered between the two blocks it sits
        // in, which get 1 and 3.
        List<String> paragraphs = paragraphs("{\"h\":\"<p>Some <b>bold</b></p><p>A <a title=\\\"Tip\\\" href=\\\"x\\\">link</a><br/>end</p>\"}",
                "filters.json.parseHTML=true", "filters.json.html.translatable.attributes=title");
        assertEquals(List.of("Some [bpt bold:<b>]bold[ept x-unknown:</b>]", "Tip",
                "A [bpt link:<a title=\"{2}\" href=\"x\">]link[ept x-unknown:</a>][ph lb:<br/>]end"), paragraphs);
        assertTrue(document.getSkeleton().contains("\"<p>\ufffc{1}\ufffc</p><p>\ufffc{3}\ufffc</p>\""), document.getSkeleton());

        assertEquals(List.of("A<br/><div>B</div>"), paragraphs("{\"h\":\"A<br/><div>B</div>\"}"), "without parseHTML tags are text");
        // extractBrAlways makes <br/> split the text into separate paragraphs instead of becoming
        // a ph placeable.
        assertEquals(List.of("A", "B"), paragraphs("{\"h\":\"A<br/>B\"}", "filters.json.parseHTML=true",
                "filters.json.extractBrAlways=true"));
    }

    @Test
    void newlinesAndTagRegexesSplitOrProtectText() {
        // breakOnNewline splits at the escaped \n, and the \n stays in the skeleton between the
        // two placeholders.
        assertEquals(List.of("One", "Two"), paragraphs("{\"a\":\"One\\nTwo\"}", "filters.json.breakOnNewline=true"));
        assertEquals("{\"a\":\"\ufffc{1}\ufffc\\n\ufffc{2}\ufffc\"}", document.getSkeleton());
        assertEquals(List.of("Hi [ph x-internal:{name}], bye"),
                paragraphs("{\"a\":\"Hi {name}, bye\"}", "filters.json.inline-tag-regex=\\{\\w+\\}"));
        // The inline regex protects the whole bracket tag, and the text between subPrefix1 and
        // subSuffix1 inside it becomes its own paragraph ("Click", id 1), referenced from the tag
        // as {1}.
        assertEquals(List.of("Click", "Go [ph x-unknown:[link label='{1}']] now"), paragraphs("{\"a\":\"Go [link label='Click'] now\"}",
                "filters.json.inline-tag-regex=\\[link[^\\]]*\\]", "subPrefix1=label=['\"]", "subSuffix1=['\"]"));
        // An external-tag-regex match is kept out of the text and splits it into two paragraphs.
        assertEquals(List.of("Before", "after"),
                paragraphs("{\"a\":\"Before##after\"}", "filters.json.external-tag-regex=##"));
    }

    @Test
    void customAttributesAndMaxlenComeFromSiblings() {
        // The id and max values are read from keys beside "text" and attached to its paragraph.
        // "m1" holds a letter, so it would otherwise be extracted; the null check for paragraph 2
        // shows that it is not.
        convert("{\"items\":[{\"id\":\"m1\",\"max\":12,\"text\":\"Hello\"}]}",
                "filters.json.customAttrPath.1=.*/id", "filters.json.customAttrName.1=item-id",
                "filters.json.maxlenPath=.*/max");
        XliffParagraph paragraph = document.getParagraphById("1");
        assertEquals("m1", paragraph.getUserAttributes().get("item-id"));
        assertEquals(12, paragraph.getMaxlen());
        assertEquals(null, document.getParagraphById("2"), "the attribute's own value is not extracted");
    }

    @Test
    void icuPluralSyntaxBecomesPlaceables() {
        // The ICU syntax pieces become x-plural placeholders, while the "#" and the words stay
        // translatable text.
        assertEquals(List.of("[ph x-plural:{n, plural, one{]# item[ph x-plural:} other{]# items[ph x-plural:}}]"),
                paragraphs("{\"c\":\"{n, plural, one{# item} other{# items}}\"}", "filters.json.icu.plurals.format=true"));
        // Checks the second element of the parsed query: its statement text must run from the
        // argument name through the select keyword.
        assertEquals("selection, select,", ((SelectStatement) new ICUMessage("{selection, select, a{A} other{B}}").getQuery().get(1))
                .getStatement(), "the type is found after the argument name");
    }

    @Test
    void jsonInsideAStringIsExtractedAsItsOwnParagraphs() {
        // A string whose content is JSON is parsed, and its strings are extracted with contexts
        // continuing under the outer key, giving /e/a and /e/b/[0].
        assertEquals(List.of("Hello", "World"), paragraphs("{\"e\":\"{\\\"a\\\":\\\"Hello\\\",\\\"b\\\":[\\\"World\\\"]}\"}"));
        assertEquals(List.of("/e/a", "/e/b/[0]"), contexts());
        // With parseSimpleJSON off, the embedded JSON stays one paragraph of literal text.
        assertEquals(List.of("{\"a\":\"Hello\"}"), paragraphs("{\"e\":\"{\\\"a\\\":\\\"Hello\\\"}\"}",
                "filters.json.parseSimpleJSON=false"));
    }

    @Test
    void directivesInTheDocumentChooseThePaths() {
        // The "directives" object, named by the identifier setting, chooses the paths. Its
        // html_parsing block turns HTML parsing on without the filter setting, and its own
        // strings, such as "/a", are not extracted.
        String directives = "{\"directives\":{\"extract_all\":%s,\"%s\":[{\"path\":\"/a\"}],\"html_parsing\":{\"parseHtml\":true}},"
                + "\"a\":\"Take <b>me</b>\",\"b\":\"Other\"}";
        String identifier = "filters.json.extraction.directives.identifier=directives";
        // extract_all false with translate_paths /a takes only "a". extract_all true with
        // do_not_translate_paths /a takes everything else, which here is only "b".
        assertEquals(List.of("Take [bpt bold:<b>]me[ept x-unknown:</b>]"), paragraphs(
                String.format(directives, "false", "translate_paths"), "filters.json.extractionMode=directives", identifier));
        assertEquals(List.of("Other"), paragraphs(String.format(directives, "true", "do_not_translate_paths"),
                "filters.json.extractionMode=directives", identifier));
    }

    @Test
    void populatesTargetFromSource() {
        // An empty target string and a null target value each receive a copy of the source text,
        // giving two paragraphs of "Hi". The second case uses custom keys en and fr.
        assertEquals(List.of("Hi", "Hi"), paragraphs("{\"source\":\"Hi\",\"target\":\"\"}",
                "filters.json.populateSourceToTarget=true"));
        assertEquals(List.of("Hi", "Hi"), paragraphs("{\"en\":\"Hi\",\"fr\":null}", "filters.json.populateSourceToTarget=true",
                "filters.json.populateSourceToTarget.sourceKey=en", "filters.json.populateSourceToTarget.targetKey.0=fr"));
        // Copying only happens when the target comes after its source; an earlier target keeps
        // "Old".
        assertEquals(List.of("Old", "New"), paragraphs("{\"target\":\"Old\",\"source\":\"New\"}",
                "filters.json.populateSourceToTarget=true"), "a target before its source keeps its own text");
    }

    @Test
    void singleQuotesCommentsDuplicatesAndEscapesConvert() {
        assertEquals(List.of("Single", "One", "Two", "a/b \u00e9"),
                paragraphs("{\n\t// note\n\t\"s\": 'Single',\n\t\"d\": \"One\",\n\t\"d\": \"Two\",\n\t\"e\": \"a\\/b \\u00e9\"\n}"));
        // The single-quoted value is marked with extype SQ, and the skeleton keeps both the
        // comment and its quote characters.
        assertEquals("SQ", document.getParagraphById("1").getExtype());
        assertEquals(List.of("/s", "/d", "/d", "/e"), contexts());
        assertTrue(document.getSkeleton().startsWith("{\n\t// note\n\t\"s\": '\ufffc{1}\ufffc',\n\t\"d\""), document.getSkeleton());
        // The document records that the input used \/ so the escape can be written again on merge.
        assertEquals("true", document.getUserAttributes().get("escaped-solidus"));
    }
}
