/*
 * Mutable holder, filled through its setters, that is handed to the segment URL provider to
 * describe one segment.
 */
package org.brarimex.filters3.json.htmlpreview;

import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SegmentInfoImpl implements SegmentInfo {

  private XliffSegment _segment;

  /**
   * Counter value before this segment is counted, starting at zero; a hidden segment that gets no
   * URL shares its ordinal with the segment after it.
   */
  private int _segmentOrdinalNumber;

  private boolean _existsInPreviewFile;

  @Override
  public boolean existsInPreviewFile() {
    return _existsInPreviewFile;
  }

  @Override
  public XliffSegment getSegment() {
    return _segment;
  }

  @Override
  public int getSegmentOrdinalNumber() {
    return _segmentOrdinalNumber;
  }

  public void setExistsInPreviewFile(boolean existsInPreviewFile) {
    this._existsInPreviewFile = existsInPreviewFile;
  }

  public void setSegment(XliffSegment segment) {
    this._segment = segment;
  }

  public void setSegmentOrdinalNumber(int segmentOrdinalNumber) {
    this._segmentOrdinalNumber = segmentOrdinalNumber;
  }

}
