// Stand-in for the filter framework's kinds of configuration value.
package org.brarimex.filters3.filterservice;

public enum ConfigurationTypesEnum
{
    BOOLEAN, STRING
}
