/*
 * Pairs a regex with its type; useGroup takes the type from group 1 instead.
 */
package org.brarimex.filters3.json.filter2.plural;

import java.util.regex.Pattern;

record TypePattern(Pattern pattern, String type, boolean useGroup) {

}
