package org.brarimex.filters3.json.htmlpreview;

import org.brarimex.foundation3.xliff.model.XliffSegment;

public interface SegmentInfo {

  /**
   * Whether the segment is part of the HTML preview file.
   */
  boolean existsInPreviewFile();

  XliffSegment getSegment();

  /**
   * The return value can be zero or bigger. This is the pure counter value. It
   * starts with zero, without any ID.
   */
  int getSegmentOrdinalNumber();
}
