// Stand-in for the toolchain's content model: an inline tag of a paragraph.
package org.brarimex.foundation3.placeables;

public interface Placeable
{
    /**
     * The tag's own content: its text and the subs that refer to other paragraphs.
     */
    Iterable<TextHolder> getTextHolderIterator();
}
