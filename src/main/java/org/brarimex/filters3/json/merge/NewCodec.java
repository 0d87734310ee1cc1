package org.brarimex.filters3.json.merge;

import java.util.Locale;

public class NewCodec
{
    /**
     * The name is compared as an exact string, so names such as "us-ascii" or "UTF-8" escape only
     * control characters.
     */
    private String charsetName;

    /**
     * False by default, in which case a '/' is always written bare.
     */
    private boolean escapedSolidus;

    public NewCodec( String charsetName )
    {
        super();
        this.charsetName = charsetName;
    }

    public String encodeSkeleton( String s )
    {
        StringBuffer result = new StringBuffer();

        for( int x = 0, max = s.length(); x < max; x++ )
        {
            char ch = s.charAt( x );

            switch( ch )
            {
            // These four are written literally, even though mustEscapeCharacter would flag them as
            // below space.
            case '\t':
            case '\n':
            case '\r':
            case '\f':
                result.append( ch );
                break;
            default:
                if( mustEscapeCharacter( ch ) )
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
                // Only the delimiting quote is escaped, and the other kind is written bare; the
                // single-quote case applies the same rule.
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
                result.append( '\\' ).append( ch );
                break;
            case '/':
                if( escapedSolidus )
                {
                    // After '<' a backslash is inserted, so "</" becomes "<\/".
                    if( prevChar == '<' )
                    {
                        result.append( '\\' );
                    }
                    else if( prevChar == '\\' )
                    {
                        // the backslash before is already doubled, so "\/" becomes "\\\/"
                        result.append( '\\' );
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
            // These two line separators are always escaped, whatever the charset.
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
                if( mustEscapeCharacter( ch ) )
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

    private boolean mustEscapeCharacter( char ch )
    {
        if( ch < ' ' )
        {
            return true;
        }

        // ISO-8859-1 could hold 0x80 to 0xFF, yet those characters are escaped too, so both named
        // charsets produce pure ASCII output.
        if( "US-ASCII".equals( charsetName ) || "ISO-8859-1".equals( charsetName ) )
        {
            return ch > 0x7F;
        }
        return false;
    }

    public void setEscapedSolidus( boolean escapedSolidus )
    {
        this.escapedSolidus = escapedSolidus;
    }

}
