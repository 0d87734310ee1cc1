/*
 * Builds an HTML preview of a JSON file from its XLIFF document. It first rewrites each segment
 * target so that a link placeable carrying the segment URL sits before and after the segment's
 * content. It then merges the document into the JSON target file with the inherited merge logic,
 * reads that file back, and embeds it in a pre element. Sub-paragraphs and attribute paragraphs
 * keep their content without links. Escaping keeps only the anchors created here, each with its
 * following "</a>", as live HTML, and shows every other tag as text.
 */
package org.brarimex.filters3.json.htmlpreview;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.brarimex.filters3.json.Messages;
import org.brarimex.filters3.json.constants.JSONFilterRegexConstants;
import org.brarimex.filters3.json.merge.JSONMerger;
import org.brarimex.foundation3.placeables.DefaultPlaceableTypes;
import org.brarimex.foundation3.placeables.Placeable;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTranslatedParagraphContent2;
import org.brarimex.foundation3.xliff.placeables.XliffSub;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The JSONHtmlPreviewAligner creates an HTML preview for an existing JSON file
 * and its XLIFF document. <br>
 * The target of each segment is rebuilt from its existing content and wrapped
 * by link tags carrying the segment URL. The merge restores the original file
 * structure and only injects the created hrefs.
 */
public class JSONHtmlPreviewAligner extends JSONMerger {

  /**
   * Compared case-insensitively with the document datatype; any other datatype aborts
   * construction.
   */
  private static final String X_JSON_TYPE = "x-json";

  private XliffDocument _xliffDocument;

  /**
   * Ordinal passed to the URL provider; all paragraphs share it and this class never resets it, so
   * numbering runs across the whole document.
   */
  private MutableInt _segmentCounter = new MutableInt(0);

  private SegmentUrlProviderCallback _urlProviderCallback;

  private HtmlPreviewAlignerCallbackImpl _htmlPreviewAlignerCallback;

  /**
   * Set from the first non-empty segment URL, cut before its last '=': for example "p?seg=4" gives
   * "p?seg". Only whether it is null is read later, in isSegmentUrlTag.
   */
  private String segmentUrl;

  private boolean _exportHiddenSegmentUrls;

  /**
   * Ids of paragraphs referenced by sub placeables, collected before any target is rewritten.
   */
  private Set<String> _subParagraphIdSet;

  /**
   * Opening anchor tags, without "</a>", of every link placeable created; escapeHtmlTags leaves
   * matches of these unescaped.
   */
  private Set<String> _segmentUrlTagSet = new LinkedHashSet<String>();

  private static final String XML_ATTR = "XML-ATTR";

  public JSONHtmlPreviewAligner(XliffDocument xliffDocument, SegmentUrlProviderCallback urlProviderCallback) {
    _xliffDocument = xliffDocument;
    _urlProviderCallback = urlProviderCallback;
    _htmlPreviewAlignerCallback = new HtmlPreviewAlignerCallbackImpl();
    _subParagraphIdSet = new LinkedHashSet<String>();

    // The check runs after the fields are set, so a non-JSON document fails here with
    // HtmlPreviewAbortException rather than during preview creation.
    if (!isJSONDatatype(xliffDocument)) {
      String message = Messages.getString("JSONHtmlPreviewer.2"); 
      throw new HtmlPreviewAbortException(message);
    }
  }

  private boolean isJSONDatatype(XliffDocument xliffDocument) {
    String dataType = xliffDocument.getDatatype();

    return StringUtils.equalsIgnoreCase(dataType, X_JSON_TYPE);
  }

  public void createHtmlPreview(File targetFile, File targetHtmlFile) {

    XliffDocument doc = getXliffDocument();
    setHtmlPreview(true);

    // Order matters: the targets must hold the link placeables before align merges them into
    // targetFile, and the HTML is built from that written file.
    try {
      insertHrefLinkTagToSegment();
      align(doc, targetFile);
      constructPreviewHtmlFile(targetFile, targetHtmlFile);
    } catch (HtmlPreviewAbortException ex) {
      // Abort exceptions pass through unchanged; any other throwable, errors included, is wrapped
      // in an abort exception whose message embeds the original message.
      throw ex;
    } catch (Throwable ex) { // NOSONAR: catch everything to provide a better
                             // exception message
      String message = String.format(Messages.getString("JSONHtmlPreviewer.1"), ex.getMessage()); 
      throw new HtmlPreviewAbortException(message);
    }
  }

  private void insertHrefLinkTagToSegment() {
    getAllSubParagraphIds();

    for (XliffParagraph paragraph : _xliffDocument.getParagraphIterator()) {
      // Content referenced by a sub tag or marked as an attribute is rebuilt from its current
      // holders only, so no link placeable is added to it.
      if (isSubParagraphOrMetaContent(paragraph)) {
        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
          XliffTranslatableContentBuilder contentBuilder = new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.SEGMENT);
          addAllTextHolderIntoContentBuilder(contentBuilder, segment);
          segment.updateTarget(contentBuilder.getTranslatableContent());
        }        
      } else {
        MutableInt segmentCounter = getSegmentCounter();

        for (XliffSegment segment : paragraph.getSegmentsIterator()) {
          String urlWithSegmentId = _htmlPreviewAlignerCallback.insertSegmentUrl(segment, segmentCounter.toInteger());

          XliffTranslatableContentBuilder contentBuilder = new XliffTranslatableContentBuilder(TranslatableContentBuilder.TranslatableContentType.SEGMENT);
          MutableInt maxTagId = null;

          // A null or empty URL, as returned for hidden segments when their export is off, leaves
          // the target without link placeables.
          if (StringUtils.isNotEmpty(urlWithSegmentId)) {
            maxTagId = getLargestTagIdFromTextHolder(segment);
            TypedPlaceable hrefLinkTag = createHrefLinkTag(urlWithSegmentId, maxTagId);
            contentBuilder.addPlaceable(hrefLinkTag);

            if (StringUtils.isEmpty(segmentUrl)) {
              segmentUrl = urlWithSegmentId.substring(0, urlWithSegmentId.lastIndexOf('='));
            }

          }

          addAllTextHolderIntoContentBuilder(contentBuilder, segment);

          if (StringUtils.isNotEmpty(urlWithSegmentId)) {
            // The first createHrefLinkTag call incremented maxTagId, so the closing link gets the
            // next id: for a segment with two placeables the ids are 3 and 4.
            TypedPlaceable hrefLinkTag = createHrefLinkTag(urlWithSegmentId, maxTagId);
            contentBuilder.addPlaceable(hrefLinkTag);
          }

          // Segments that got no URL because they are hidden do not advance the counter, so the
          // next segment reuses their ordinal. With export off, visible, hidden and visible
          // segments are passed ordinals 0, 1 and 1, and the hidden one receives null.
          _htmlPreviewAlignerCallback.incrementSegmentCounter(segmentCounter, segment);
          segment.updateTarget(contentBuilder.getTranslatableContent());

        }
      }

      // Called once per paragraph, after all its segment targets are replaced.
      paragraph.update();
    }

  }

  /**
   * Identify the sub-paragraphs by collecting the paragraphIds which are used
   * in 'sub' tags
   */
  private void getAllSubParagraphIds() {
    // Scans the whole document first so the set is complete before any paragraph is classified,
    // whichever order the referencing and referenced paragraphs appear in; repeated ids collapse
    // in the set.
    for (XliffParagraph para : _xliffDocument.getParagraphIterator()) {
      XliffTranslatedParagraphContent2 content = para.getTranslatedParagraphContentWithSubs();
      for (TextHolder obj : content.getTextHolderIterator()) {
        if (obj instanceof TypedPlaceable) {
          TypedPlaceable tag = (TypedPlaceable) obj;
          // Only subs nested inside a typed placeable are collected; top-level holders of the
          // content are not inspected for subs.
          for (TextHolder tagObj : tag.getTextHolderIterator()) {
            if (tagObj instanceof XliffSub) {
              XliffSub sub = (XliffSub) tagObj;
              String subParaId = sub.getParagraphId();

              _subParagraphIdSet.add(subParaId);
            }
          }
        }
      }
    }
  }

  /**
   * Identifies whether the paragraph is a sub-paragraph (its id is used in a
   * 'sub' tag) or meta-content (paragraph attribute 'extype=XML-ATTR').
   */
  private boolean isSubParagraphOrMetaContent(XliffParagraph paragraph) {
    String paraId = paragraph.getId();

    if (_subParagraphIdSet.contains(paraId)) {
      return true;
    }

    String exType = paragraph.getExtype();

    // Exact, case-sensitive match on the extype.
    if (XML_ATTR.equals(exType)) {
      return true;
    }
    return false;
  }

  private void addAllTextHolderIntoContentBuilder(XliffTranslatableContentBuilder contentBuilder, XliffSegment segment) {
    // Copies holders in order, keeping typed placeables as placeables and turning every other
    // holder into plain text.
    for (Iterator<TextHolder> it = getTextHolderIterator(segment); it.hasNext();) {
      TextHolder textHolder = it.next();

      if (textHolder instanceof TypedPlaceable) {
        TypedPlaceable typedPlaceableHolder = (TypedPlaceable) textHolder;
        contentBuilder.addPlaceable(typedPlaceableHolder);
      } else {
        contentBuilder.addText(textHolder.getText());
      }
    }
  }

  private TypedPlaceable createHrefLinkTag(String urlWithSegmentId, MutableInt maxTagId) {
    String tagContent = createTagContentWithUrlAndSegmentId(urlWithSegmentId);
    // Stored as the opening anchor only, the form that isSegmentUrlTag compares single matched
    // tags against.
    _segmentUrlTagSet.add(StringUtils.removeEnd(tagContent, "</a>"));
    String type = "link";
    PlaceableTypeHolder placeableTypeHolder = PlaceableTypeHolder.createInstance(DefaultPlaceableTypes.normalizeTypeForTagType(PlaceableTagName.PH,
            type));

    // Standalone placeable whose id is the current maxTagId; the counter is then advanced so the
    // next link built with it gets a fresh id.
    TypedPlaceable tag = new TypedPlaceable(PlaceableClosingType.STANDALONE, tagContent, placeableTypeHolder,
            String.valueOf(maxTagId.intValue()));
    maxTagId.increment();

    return tag;
  }

  private String createTagContentWithUrlAndSegmentId(String urlWithSegmentId) {
    StringBuffer sb = new StringBuffer();

    // The URL is inserted as given, producing for example <a href="p?seg=4"></a>.
    sb.append("<a href=\"");
    sb.append(urlWithSegmentId).append("\"></a>");

    return sb.toString();
  }

  /**
   * Identifies HTML tags within the jsonContent string and escapes them to
   * prevent their interpretation by the browser.
   *
   * Tags carrying the segment URL and the closing {@code </a>} tag that
   * follows them are kept unescaped; all other non-tag content stays
   * unchanged.
   *
   * @param jsonContent The JSON string containing HTML tags.
   * @return A string with HTML tags escaped.
   */
  private String escapeHtmlTags(String jsonContent) {
    StringBuilder escapedJson = new StringBuilder();
    Matcher htmlTagMatcher = JSONFilterRegexConstants.HTML_PATTERN.matcher(jsonContent);

    // pos marks the end of the last consumed match; the text between tags is copied unchanged.
    int pos = 0;
    while (htmlTagMatcher.find(pos)) {
      if (htmlTagMatcher.start() > pos) {
        escapedJson.append(jsonContent, pos, htmlTagMatcher.start());
      }

      String currentMatch = htmlTagMatcher.group();
      if (isSegmentUrlTag(currentMatch)) { // Append the segment URL tag
        escapedJson.append(currentMatch);

        // Find and append the following closing </a> tag
        if (htmlTagMatcher.find() && htmlTagMatcher.group().equals("</a>")) {
          escapedJson.append(htmlTagMatcher.group());
          pos = htmlTagMatcher.end();
          continue;
        }
      } else {
        // For example "<b>" becomes "&lt;b&gt;", so the browser shows the tag as text.
        escapedJson.append(escapeHtmlTag(currentMatch)); // Escape other HTML tags
      }

      pos = htmlTagMatcher.end();
    }

    // Copies the tail after the last tag, or the whole content when no tag matched.
    if (pos < jsonContent.length()) {
      escapedJson.append(jsonContent.substring(pos));
    }

    return escapedJson.toString();
  }

  // segment URL tag check method; no URL means no tag is a segment URL tag
  private boolean isSegmentUrlTag(String tag) {
    // Escaped quotes are turned back into plain quotes because in JSON string values the tag
    // appears as <a href=\"...\">, while the set holds the plain form.
    return segmentUrl != null && _segmentUrlTagSet.contains(tag.replace("\\\"", "\""));
  }

  // Utility method to escape HTML tag
  private String escapeHtmlTag(String tag) {
    return tag.replace("<", "&lt;").replace(">", "&gt;");
  }

  private MutableInt getLargestTagIdFromTextHolder(XliffSegment segment) {
    // Starts at 1 and adds one per placeable, so the result is the placeable count plus one: two
    // placeables give 3. It reads the same holders that addAllTextHolderIntoContentBuilder copies.
    MutableInt maxTagId = new MutableInt(1);
    Iterator<TextHolder> textHolderIterator = getTextHolderIterator(segment);

    while (textHolderIterator.hasNext()) {
      TextHolder textHolder = textHolderIterator.next();
      if (textHolder instanceof Placeable) {
        maxTagId.increment();
      }
    }

    return maxTagId;
  }

  public void constructPreviewHtmlFile(File targetFile, File targetHtmlFile) {

    // Empty skeleton document; the preview is appended to its body.
    Document doc = Jsoup.parseBodyFragment("<html><head></head><body></body></html>");

    try {
      // Reads the file that align has just written, using the document's target encoding; the HTML
      // is always written as UTF-8.
      String jsonContent = FileUtils.readFileToString(targetFile, getXliffDocument().getTargetEncoding());
      jsonContent = escapeHtmlTags(jsonContent);

      // The pre element keeps the JSON indentation and line breaks when rendered.
      jsonContent = "<pre>" + jsonContent + "</pre>";

      // append parses the string as HTML, so only the unescaped anchors become elements.
      doc.body().append(jsonContent);
      FileUtils.writeStringToFile(targetHtmlFile, doc.outerHtml(), StandardCharsets.UTF_8);

    } catch (IOException ex) {
      throw new HtmlPreviewAbortException(ex);
    }

  }

  /**
   * Used both to count placeables and to copy content. It falls back to the source when the target
   * is null or empty, so untranslated segments still appear in the preview.
   */
  public Iterator<TextHolder> getTextHolderIterator(XliffSegment segment) {
    segment.unsimplify();

    XliffSource source = segment.getSource();
    XliffTarget target = segment.getTarget();

    if (target == null || target.isEmpty()) {
      return source.getTextHolderIterator();
    }

    return target.getTextHolderIterator();
  }

  public SegmentUrlProviderCallback getSegmentUrlProviderCallback() {
    return _urlProviderCallback;
  }

  // --------------------------------------------------------------------
  // -- Inner Class
  // --------------------------------------------------------------------
  class HtmlPreviewAlignerCallbackImpl {

    /**
     * The segment info always reports existsInPreviewFile as true. For hidden segments the
     * provider is not called and null is returned, unless hidden segment URLs are exported.
     */
    String insertSegmentUrl(XliffSegment xliffSegment, int segmentOrdinalNumber) {
      SegmentInfoImpl segmentInfo = new SegmentInfoImpl();
      segmentInfo.setSegment(xliffSegment);
      segmentInfo.setSegmentOrdinalNumber(segmentOrdinalNumber);
      segmentInfo.setExistsInPreviewFile(true);

      if (xliffSegment.isHidden() && !isExportHiddenSegmentUrls()) {
        return null;
      }

      return getSegmentUrlProviderCallback().provideUrl(segmentInfo);
    }

    void incrementSegmentCounter(MutableInt segmentCounter, XliffSegment segment) {

      // Mirrors the hidden check in insertSegmentUrl, so the counter advances exactly for the
      // segments the provider was asked about.
      if (!segment.isHidden() || isExportHiddenSegmentUrls()) {
        segmentCounter.increment();
      }
    }

  }

  public XliffDocument getXliffDocument() {
    return _xliffDocument;
  }

  public MutableInt getSegmentCounter() {
    return _segmentCounter;
  }

  /**
   * Must be set before createHtmlPreview; JSONHtmlPreviewer copies its own flag here on every
   * preview call.
   */
  public void setExportHiddenSegmentUrls(boolean _exportHiddenSegmentUrls) {
    this._exportHiddenSegmentUrls = _exportHiddenSegmentUrls;
  }

  public boolean isExportHiddenSegmentUrls() {
    return _exportHiddenSegmentUrls;
  }
}
