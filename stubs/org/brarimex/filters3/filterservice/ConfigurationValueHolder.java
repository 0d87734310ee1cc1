// Stand-in for the filter framework's description of one configuration key that a user can set.
package org.brarimex.filters3.filterservice;

import java.util.List;

public class ConfigurationValueHolder
{
    private final ConfigurationTypesEnum type;
    private final String label;
    private final List<?> values;
    private final Object defaultValue;
    private final boolean mandatory;
    private final boolean editable;

    /**
     * values are the allowed values, or null for free text.
     */
    public ConfigurationValueHolder(ConfigurationTypesEnum type, String label, List<?> values, Object defaultValue,
            boolean mandatory, boolean editable)
    {
        this.type = type;
        this.label = label;
        this.values = values;
        this.defaultValue = defaultValue;
        this.mandatory = mandatory;
        this.editable = editable;
    }

    @Override
    public String toString()
    {
        return label + " (" + type + (values == null ? "" : " of " + values) + ", default " + defaultValue
                + (mandatory ? ", mandatory" : "") + (editable ? ", editable" : "") + ")";
    }
}
