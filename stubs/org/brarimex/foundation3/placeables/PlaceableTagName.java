// Stand-in for the toolchain's content model: the kind of inline tag a type is checked against.
package org.brarimex.foundation3.placeables;

public enum PlaceableTagName
{
    PH
}
