/*
 * Fluent builder for one Jackson ObjectMapper created in the constructor. Each method toggles a
 * parser leniency feature and returns the builder for chaining. build hands out that same mapper
 * instance rather than a copy, so setters called after build still change the mapper already
 * returned.
 */
package org.brarimex.filters3.json.filter2;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperBuilder {

    private final ObjectMapper objectMapper;

    public ObjectMapperBuilder() {
        objectMapper = new ObjectMapper();
    }

    public ObjectMapperBuilder allowUnescapedControlChars(boolean value) {
        // The JsonReadFeature is mapped to its JsonParser.Feature equivalent so that
        // ObjectMapper.configure accepts it.
        objectMapper.configure(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature(), value);
        return this;
    }

    public ObjectMapperBuilder allowSingleQuotes(boolean value) {
        objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, value);
        return this;
    }

    public ObjectMapperBuilder allowComments(boolean value) {
        objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, value);
        return this;
    }

    public ObjectMapperBuilder allowTrailingComma(boolean value) {
        objectMapper.configure(JsonParser.Feature.ALLOW_TRAILING_COMMA, value);
        return this;
    }

    public ObjectMapper build() {
        return objectMapper;
    }
}
