// Stand-in for the toolchain's content model: the ctype values of XLIFF 1.2 inline tags.
package org.brarimex.foundation3.placeables;

import java.util.Set;

public class DefaultPlaceableTypes
{
    private static final Set<String> XLIFF_TYPES = Set.of("bold", "italic", "underlined", "link", "lb", "image", "pb");

    /**
     * An XLIFF ctype or an "x-" one stays as it is; any other type gets the "x-" prefix.
     */
    public static String normalizeType(String type)
    {
        if (type == null || type.isEmpty())
        {
            return "x-unknown";
        }
        return XLIFF_TYPES.contains(type) || type.startsWith("x-") ? type : "x-" + type;
    }

    public static String normalizeTypeForTagType(PlaceableTagName tagName, String type)
    {
        return normalizeType(type);
    }
}
