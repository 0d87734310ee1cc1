/*
 * Immutable pairing of a rewrite regex with its replacement text.
 */
package org.brarimex.filters3.json.filter2;

public record RewriteRule(String rewriteRegex, String rewriteReplacement) {
}
