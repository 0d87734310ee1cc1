/*
 * Entry point that constructs the aligner, which rejects non-JSON documents at construction. On
 * each preview request it copies its hidden-segment-URL flag onto the aligner and then delegates.
 * Abort exceptions pass through unchanged; any other exception is wrapped in a RuntimeException.
 */
package org.brarimex.filters3.json.htmlpreview;

import java.io.File;

import org.brarimex.foundation3.xliff.model.XliffDocument;

public class JSONHtmlPreviewer {

  private JSONHtmlPreviewAligner _htmlPreviewerAligner;

  private boolean _exportHiddenSegmentUrls;

  public JSONHtmlPreviewer(XliffDocument xliffDocument, SegmentUrlProviderCallback urlProviderCallback) {
    _htmlPreviewerAligner = new JSONHtmlPreviewAligner(xliffDocument, urlProviderCallback);
  }

  public void createHtmlPreview(File targetFile, File targetHtmlFile) {

    JSONHtmlPreviewAligner previewAligner = getHtmlPreviewAligner();
    // Copied on every call, so a flag set after construction still takes effect.
    previewAligner.setExportHiddenSegmentUrls(this.isExportHiddenSegmentUrls());
    
    try {

      previewAligner.createHtmlPreview(targetFile, targetHtmlFile);
    } catch (HtmlPreviewAbortException ex) {
      throw ex;
    } catch (Exception ex) { // NOSONAR: rethrow runtime exception
      throw new RuntimeException(ex);
    }

  }

  public JSONHtmlPreviewAligner getHtmlPreviewAligner() {
    return _htmlPreviewerAligner;
  }

  public void setExportHiddentSegmentsUrls(boolean exportHiddentSegmentsUrls) {
    _exportHiddenSegmentUrls = exportHiddentSegmentsUrls;
  }

  public boolean isExportHiddenSegmentUrls() {
    return _exportHiddenSegmentUrls;
  }
}
