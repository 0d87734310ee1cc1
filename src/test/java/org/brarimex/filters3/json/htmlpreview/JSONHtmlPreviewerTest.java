/*
 * Tests for JSONHtmlPreviewer on TXLF files made by JSONFilter with HTML parsing on. The tests
 * edit the saved XML directly to hide a unit or change the datatype. The previewer gets the
 * document and a callback that receives each segment's info and returns a URL or null. The tests
 * record the ordinals the callback sees and read the written HTML page.
 */
package org.brarimex.filters3.json.htmlpreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.brarimex.filters3.json.Messages;
import org.brarimex.filters3.json.filter2.JSONFilter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSONHtmlPreviewerTest {

  @TempDir
  File dir;

  /**
   * Always uses parseHTML and the same file name, so each call overwrites the previous TXLF.
   */
  private File convert(String json) {
    BaseConfiguration config = new BaseConfiguration();
    config.addProperty("filters.json.parseHTML", "true");
    JSONFilter filter = new JSONFilter();
    filter.setSourceLocale(Locale.US);
    filter.setConfiguration(config);
    File txlf = new File(dir, "x.json.txlf");
    filter.convertContentWithNewBuilder(json).save(txlf);
    return txlf;
  }

  @Test
  void hiddenSegmentsGetNoLinkAndNoOrdinal() throws Exception {
    File txlf = convert("{\"a\": \"One\", \"b\": \"Two <b>bold</b>\", \"c\": \"Three\"}");
    // A plain text replace adds translate="no" to unit 1, so it depends on the exact serialised
    // opening tag.
    Files.writeString(txlf.toPath(), Files.readString(txlf.toPath()).replace("<trans-unit id=\"1\">", "<trans-unit id=\"1\" translate=\"no\">"));
    List<Integer> ordinals = new ArrayList<>();
    JSONHtmlPreviewer previewer = new JSONHtmlPreviewer(new XliffDocument(txlf), info -> {
      ordinals.add(info.getSegmentOrdinalNumber());
      return "https://preview.example/s=" + info.getSegment().getId();
    });
    File html = new File(dir, "x.html");
    previewer.createHtmlPreview(new File(dir, "x.tmp"), html);

    // Hidden unit 1 is skipped, so units 2 and 3 get ordinals 0 and 1. Unit 1's text shows
    // plainly, and unit 2's HTML-escaped text sits between two empty anchors to its URL.
    assertEquals(List.of(0, 1), ordinals, "the hidden segment is not asked for a URL and takes no ordinal");
    String page = Files.readString(html.toPath());
    assertTrue(page.contains("\"a\": \"One\""), page);
    assertTrue(page.contains("\"b\": \"<a href=\"https://preview.example/s=2\"></a>Two &lt;b&gt;bold&lt;/b&gt;"
        + "<a href=\"https://preview.example/s=2\"></a>\""), page);

    ordinals.clear();
    JSONHtmlPreviewer exporting = new JSONHtmlPreviewer(new XliffDocument(txlf), info -> {
      ordinals.add(info.getSegmentOrdinalNumber());
      return null;
    });
    // With hidden URLs exported, unit 1 also reaches the callback, giving ordinals 0, 1 and 2. A
    // null return means no anchors are written.
    exporting.setExportHiddentSegmentsUrls(true);
    exporting.createHtmlPreview(new File(dir, "x.tmp"), html);
    assertEquals(List.of(0, 1, 2), ordinals, "exported hidden segments take their ordinal");
    assertTrue(Files.readString(html.toPath()).contains("\"b\": \"Two &lt;b&gt;bold&lt;/b&gt;\""), "no URL gives no link");
  }

  @Test
  void refusesADocumentThatIsNotJson() throws Exception {
    File txlf = convert("{\"a\": \"One\"}");
    // Changing the datatype makes the constructor refuse the document with the JSONHtmlPreviewer.2
    // message.
    Files.writeString(txlf.toPath(), Files.readString(txlf.toPath()).replace("x-json", "x-yaml"));
    HtmlPreviewAbortException refused = assertThrows(HtmlPreviewAbortException.class,
        () -> new JSONHtmlPreviewer(new XliffDocument(txlf), info -> "x=1"));
    assertEquals(Messages.getString("JSONHtmlPreviewer.2"), refused.getMessage());
  }
}
