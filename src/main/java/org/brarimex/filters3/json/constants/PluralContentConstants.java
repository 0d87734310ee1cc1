/*
 * Two upper-case labels, VARIABLE and SELECT, for kinds of ICU plural content.
 */
package org.brarimex.filters3.json.constants;

public class PluralContentConstants {

    public static final String ICU_VARIABLE = "VARIABLE";

    public static final String ICU_SELECT = "SELECT";

}
