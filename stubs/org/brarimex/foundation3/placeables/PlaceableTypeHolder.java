// Stand-in for the toolchain's content model: the ctype of an inline tag.
package org.brarimex.foundation3.placeables;

public class PlaceableTypeHolder
{
    private final String type;

    private PlaceableTypeHolder(String type)
    {
        this.type = type;
    }

    public static PlaceableTypeHolder createInstance(String type)
    {
        return new PlaceableTypeHolder(type);
    }

    public String getType()
    {
        return type;
    }
}
