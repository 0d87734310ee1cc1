// Stand-in for the toolchain's content model: whether a tag opens, closes or stands alone.
package org.brarimex.foundation3.placeables;

public enum PlaceableClosingType
{
    OPEN, CLOSE, STANDALONE
}
