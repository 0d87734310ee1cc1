package org.brarimex.filters3.json.merge;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Locale;

import org.brarimex.foundation3.codec.CodesetChecker;

/**
 * Encodes skeleton and text content for JSON output.
 */
public class JSONCodec
{

    /**
     * When null, encodeSkeleton escapes every character above 0x7F; when set, it decides which
     * non-control characters the skeleton keeps. encode never reads it.
     */
    private CodesetChecker codesetChecker = null;

    /**
     * Only mustEscapeCharacter uses it, and US-ASCII covers exactly 0x00 to 0x7F.
     */
    private CharsetEncoder codePageEncoder = Charset.forName("US-ASCII").newEncoder();

    /**
     * When true, encode writes "</" as "<\/" and keeps an existing "\/" with a single backslash.
     */
    private boolean escapedSolidus;

    private boolean encodedUnicode;

    public JSONCodec()
    {

    }

    public JSONCodec( CodesetChecker codesetChecker )
    {
        this.codesetChecker = codesetChecker;
    }

    public String encodeSkeleton( String s )
    {
        StringBuffer result = new StringBuffer();

        for( int x = 0, max = s.length(); x < max; x++ )
        {
            char ch = s.charAt( x );

            switch( ch )
            {
                // These four are written literally and never reach mustEscape, even though they
                // are below space.
                case '\t':
                case '\n':
                case '\r':
                case '\f':
                    result.append( ch );
                    break;
                default:
                    if( mustEscape( ch ) )
                    {
                        String tmp = Integer.toHexString( ch );

                        switch( tmp.length() )
                        {
                            case 1:
                                result.append( "\\u" ).append( "000" );
                                break;
                            case 2:
                                result.append( "\\u" ).append( "00" );
                                break;
                            case 3:
                                result.append( "\\u" ).append( "0" );
                                break;
                            case 4:
                                result.append( "\\u" );
                                break;
                        }
                        result.append( tmp );
                    }
                    else
                    {
                        result.append( ch );
                    }

            }
        }
        return result.toString();
    }

    public String encode( String s, char quote )
    {
        StringBuffer result = new StringBuffer();
        char prevChar = 0;
        for( int x = 0, max = s.length(); x < max; x++ )
        {
            char ch = s.charAt( x );

            switch( ch )
            {
                case '"':
                    // Only the quote that delimits the value is escaped, and the other kind is
                    // written bare; the single-quote case below follows the same rule.
                    if( quote == '"' )
                    {
                        result.append( "\\\"" );
                    }
                    else
                    {
                        result.append( "\"" );
                    }
                    break;
                case '\\':
                    if( x < max - 1 && s.charAt( x + 1 ) != 'u' )
                    {
                        result.append( '\\' );
                    }
                    else if( x == max - 1 ) // double \ at the end
                    {
                        result.append( '\\' );
                    }
                    result.append( ch );
                    break;
                case '/':
                    if( escapedSolidus )
                    {
                        // prevChar holds the source character, not the last output character.
                        if( prevChar == '<' )
                        {
                            result.append( '\\' );
                        }
                        else if( prevChar == '\\' )
                        {
                            // For "\/" the backslash was already doubled in the backslash case, so
                            // removing the last output character leaves "\/" rather than "\\/".
                            result.setLength( result.length() - 1 );
                        }
                    }
                    result.append( ch );
                    break;
                case '\t':
                    result.append( "\\t" );
                    break;
                case '\n':
                    result.append( "\\n" );
                    break;
                case '\f':
                    result.append( "\\f" );
                    break;
                case '\r':
                    result.append( "\\r" );
                    break;
                // U+2028 and U+2029 are valid inside JSON strings but end lines in JavaScript, so
                // they are always escaped.
                case 0x2028:
                    result.append( "\\u2028" );
                    break;
                case 0x2029:
                    result.append( "\\u2029" );
                    break;
                case '\'':
                    if( quote == '\'' )
                    {
                        result.append( "\\'" );
                    }
                    else
                    {
                        result.append( "'" );
                    }
                    break;
                default:
                    if( this.encodedUnicode && mustEscapeCharacter( ch ) )
                    {
                        String tmp = Integer.toHexString( ch ).toUpperCase( Locale.US );

                        switch( tmp.length() )
                        {
                            case 1:
                                result.append( "\\u" ).append( "000" );
                                break;
                            case 2:
                                result.append( "\\u" ).append( "00" );
                                break;
                            case 3:
                                result.append( "\\u" ).append( "0" );
                                break;
                            case 4:
                                result.append( "\\u" );
                                break;
                        }
                        result.append( tmp );
                    }
                    else
                    {
                        result.append( ch );
                    }
                    break;
            }
            prevChar = ch;
        }
        return result.toString();
    }

    /**
     * Characters below space are always escaped. Otherwise the codeset checker decides, with
     * escaping beyond ASCII as the fallback.
     */
    private boolean mustEscape( char ch )
    {
        if( ch < ' ' )
        {
            return true;
        }

        if( codesetChecker != null )
        {
            return !codesetChecker.canConvert( ch );
        }

        return ch > 0x7F;
    }

    /**
     * With the US-ASCII encoder, this is true for characters below space and above 0x7F, and false
     * for printable ASCII.
     */
    private boolean mustEscapeCharacter( char ch )
    {
        if( ch < ' ' )
        {
            return true;
        }

        if( codePageEncoder.canEncode( ch ) )
        {
            return false;
        }

        if( ch > 0x7F )
        {
            return true;
        }

        return false;
    }

    public void setCodesetChecker( CodesetChecker codesetChecker )
    {
        this.codesetChecker = codesetChecker;
    }

    public void setEscapedSolidus( boolean escapedSolidus )
    {
        this.escapedSolidus = escapedSolidus;
    }

    public void setEncodedUnicode( boolean encodedUnicode )
    {
        this.encodedUnicode = encodedUnicode;
    }
}
