package org.brarimex.filters3.json.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.brarimex.filters3.json.filter2.ObjectMapperBuilder;
import org.brarimex.foundation3.codec.CodesetChecker;
import org.junit.jupiter.api.Test;

class CodecTest
{
    @Test
    void newCodecEscapesForTheQuoteAndTheCharset()
    {
        NewCodec utf8 = new NewCodec( "UTF-8" );
        assertEquals( "a\\\"b 'c' \\\\ \\n\\t\\r\\f é \\u2028", utf8.encode( "a\"b 'c' \\ \n\t\r\f é \u2028", '"' ) );
        assertEquals( "a\"b \\'c\\'", utf8.encode( "a\"b 'c'", '\'' ) );
        assertEquals( "\\u0001 é", utf8.encode( "\u0001 é", '"' ) );
        assertEquals( "caf\\u00E9", new NewCodec( "ISO-8859-1" ).encode( "café", '"' ) );
        assertEquals( "{\n\t\"\\u00e9\": 1}", new NewCodec( "US-ASCII" ).encodeSkeleton( "{\n\t\"é\": 1}" ) );

        utf8.setEscapedSolidus( true );
        assertEquals( "<\\/b> a\\\\\\/b", utf8.encode( "</b> a\\/b", '"' ) );
    }

    @Test
    void jsonCodecEscapesWhatTheCodesetCantHold()
    {
        JSONCodec codec = new JSONCodec( new CodesetChecker( "ISO-8859-1" ) );
        assertEquals( "é \\u20ac", codec.encodeSkeleton( "é €" ) );
        assertEquals( "\\u00e9", new JSONCodec().encodeSkeleton( "é" ) );
        assertEquals( "é \\\\n \\u0041", codec.encode( "é \\n \\u0041", '"' ) );
        codec.setEncodedUnicode( true );
        assertEquals( "\\u00E9", codec.encode( "é", '"' ) );
        codec.setEscapedSolidus( true );
        assertEquals( "<\\/a>", codec.encode( "</a>", '"' ) );
    }

    @Test
    void objectMapperBuilderSetsTheLenientFeatures() throws JsonProcessingException
    {
        String lenient = "{'a': [1,], // note\n \"b\": \"x\ty\"}";
        assertThrows( JsonProcessingException.class, () -> new ObjectMapper().readTree( lenient ) );
        ObjectMapper mapper = new ObjectMapperBuilder().allowSingleQuotes( true ).allowTrailingComma( true )
                .allowComments( true ).allowUnescapedControlChars( true ).build();
        assertEquals( "x\ty", mapper.readTree( lenient ).get( "b" ).asText() );
    }
}
