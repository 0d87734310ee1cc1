package org.brarimex.filters3.json.htmlpreview;

public interface SegmentUrlProviderCallback {

  /**
   * Returns the segment URL (hrefLinkUrl) under which the given segment can be
   * reached from the HTML preview. A null or empty result means no link is
   * inserted for the segment.
   * 
   * @param segmentInfo information about the segment
   * @return the segment URL
   */
  String provideUrl(SegmentInfo segmentInfo);

}
