/*
 * Holds a single DOTALL-compiled regex and returns it either as a Pattern or as its source text.
 */
package org.brarimex.filters3.json.filter2;

import java.util.regex.Pattern;

public class MaxlenRule {

  private Pattern context;

  public MaxlenRule(String context) {
    this.context = Pattern.compile(context, Pattern.DOTALL);
  }

  public Pattern getContext() {
    return this.context;
  }
  
  public String getContextAsString() {
    return this.context.toString();
  }

}
