package org.brarimex.filters3.json.merge;

import com.eclipsesource.json.StringWriterHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.filters3.json.Messages;
import org.brarimex.filters3.json.constants.JSONMergerConstants;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.XliffConstants;
import org.brarimex.foundation3.xliff.XliffUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffTranslatedParagraphContent2;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.placeables.XliffSub;
import org.brarimex.foundation3.xliff.splitmerge.Unmerge;

public class JSONMerger
{
    private Configuration     configuration;

    private XliffNotificationListener listener;

    // Codec for the target encoding
    private NewCodec           codec;

    // true, if applied decoding control characters
    private boolean           decodedControlCharacters;

    private boolean           escapeForwardSlash;

    // true, if document is preview
    private boolean           isHtmlPreview;

    private Unmerge           unmerge;

    public JSONMerger()
    {
        super();
    }

    public void align( XliffDocument document, File targetFile )
            throws IOException
    {

        this.unmerge = new Unmerge();
        this.unmerge.unmergeXliffDocument( document );
        writeAlignedDocument( document, targetFile );
    }

    private void writeAlignedDocument( XliffDocument document, File targetFile )
            throws IOException
    {
        String tmp;
        Map<String, String> attrs = document.getUserAttributes();
        // a missing attribute reads as null, which parseBoolean takes as false
        boolean escapedSolidus = Boolean.parseBoolean( attrs.get( "escaped-solidus" ) );

        this.decodedControlCharacters = Boolean.parseBoolean( attrs.get( "decoded-control-characters" ) );
        this.escapeForwardSlash = Boolean.parseBoolean( attrs.get( "escapeForwardSlash" ) );

        String targetEncoding = document.getTargetEncoding();
        this.codec = new NewCodec( targetEncoding );
        codec.setEscapedSolidus( escapedSolidus && !escapeForwardSlash );

        Writer tmpWriterUTF8 = new BufferedWriter( new OutputStreamWriter(
                new FileOutputStream( targetFile ), StandardCharsets.UTF_8 ) );

        try
        {
            tmp = XliffUtils.getSkeleton( document );
            if( tmp == null )
            {
                tmpWriterUTF8.write( "" );
                return;
            }

            Matcher m = XliffConstants.re_skeletonPids.matcher( tmp );

            int pos;
            for( pos = 0; m.find( pos ); pos = m.end() )
            {
                String text = tmp.substring( pos, m.start() );
                tmpWriterUTF8.write( encodeSkeleton( text ) );
                String pid = m.group( 1 );
                XliffParagraph xliffParagraph = document.getParagraphById( pid );
                String sourceParagraphId = xliffParagraph.getId();

                if( this.unmerge.isUpdated( sourceParagraphId ) )
                {
                    xliffParagraph = this.unmerge.getUpdatedParagraph( sourceParagraphId );
                }
                writeParagraph( tmpWriterUTF8, document, xliffParagraph, sourceParagraphId );
            }
            tmp = tmp.substring( pos );
            tmpWriterUTF8.write( encodeSkeleton( tmp ) );
            tmpWriterUTF8.close();
        }
        finally
        {
            IOUtils.closeQuietly( tmpWriterUTF8 );
        }

        if( !"UTF-8".equals( targetEncoding ) )
        {
            rewriteFile( targetFile, targetEncoding );
        }
    }

    private void rewriteFile( File file, String encoding )
            throws IOException
    {
        File tmpConversion = File.createTempFile( "temp", ".json", file.getParentFile() );

        Charset charset = Charset.forName( encoding );

        try
        (FileReader fileReader = new FileReader( file, StandardCharsets.UTF_8 );
            BufferedReader in = new BufferedReader( fileReader );
            FileWriter fileWriter = new FileWriter( tmpConversion, charset );
        )
        {
            IOUtils.copy( in, fileWriter );
        }

        Files.delete( file.toPath() );
        Files.move( tmpConversion.toPath(), file.toPath() );
    }

    private void writeParagraph( Writer out, XliffDocument document, XliffParagraph xliffParagraph,
            String sourceParagraphId )
            throws IOException
    {
        XliffTranslatedParagraphContent2 content = xliffParagraph.getTranslatedParagraphContentWithSubs();
        char quote = "SQ".equals( xliffParagraph.getExtype() ) ? '\'' : '"';
        writeString( out, document, content, quote, sourceParagraphId );
    }

    private void writeString( Writer out, XliffDocument document, XliffTranslatedParagraphContent2 content, char quote,
            String sourceParagraphId )
            throws IOException
    {
        StringBuffer sb = new StringBuffer();

        for( TextHolder holder : content.getTextHolderIterator() )
        {
            if( holder instanceof TypedPlaceable )
            {
                TypedPlaceable pl = (TypedPlaceable) holder;

                if( this.isHtmlPreview )
                {
                    sb.append( holder.getText() );
                    continue;
                }
                if( "x-control".equals( pl.getType().getType() ) )
                {
                    sb.append( StringWriterHelper.dontEncodeJSONString( holder.getText(), quote ) );
                    continue;
                }
                if( JSONMergerConstants.TAG_NAMES.contains( pl.getTagName() ) )
                {
                    for( TextHolder tagObj : pl.getTextHolderIterator() )
                    {

                        if( tagObj instanceof XliffSub )
                        {
                            cleanUpAndWrite( out, sb.toString() );
                            sb.setLength( 0 );
                            XliffSub sub = (XliffSub) tagObj;
                            String subId = sub.getSubId();
                            String subParaId = sub.getParagraphId();
                            XliffParagraph subPara = document.getParagraphById( subParaId );
                            if( subPara == null )
                            {
                                throw new RuntimeException(
                                        String.format( Messages.getString( "JSONAligner.2" ), sourceParagraphId, subId,
                                                subParaId ) );
                            }
                            writeParagraph( out, document, subPara, sourceParagraphId );
                        }
                        else if( "x-internal".equals( pl.getType().getType() ) )
                        {
                            sb.append( StringWriterHelper.dontEncodeJSONString( tagObj.getText(), quote ) );
                        }
                        else
                        {
                            sb.append( escapedJSONString( tagObj.getText(), quote ) );
                        }
                    }
                    continue;
                }
                String displayText = holder.getText();
                if( StringUtils.isEmpty( displayText ) )
                {
                    displayText = pl.getDisplayText();
                    sb.append( displayText );
                }
                else
                {
                    sb.append( displayText );
                }
                continue;
            }

            String encoded = encodeJSONString( holder.getText(), quote );
            if( escapeForwardSlash )
            {
                encoded = encoded.replace( "/", "\\/" );
            }
            sb.append( encoded );
        }

        cleanUpAndWrite( out, sb.toString() );
    }

    /**
     * Performs last minute cleanup on the text and then writes it to the output: escaped closing tag sequences and
     * fake backslash markers are replaced with real backslash sequences.
     */
    private void cleanUpAndWrite( Writer out, String text )
            throws IOException
    {
        if( StringUtils.isEmpty( text ) )
        {
            return;
        }
        Matcher m1 = JSONMergerConstants.LEFT_ANGLE_FAKE_BACK_SL_BACK_SL_FWD_SL.matcher( text );
        String fixedEscapedTags = m1.replaceAll( "<\\\\/" );
        Matcher m2 = JSONMergerConstants.FAKE_BACK_SLASH_PATTERN.matcher( fixedEscapedTags );
        String fixedEverything = m2.replaceAll( "\\\\" );
        out.write( fixedEverything );
    }

    private String encodeJSONString( String s, char quote )
    {
        if( StringUtils.isEmpty( s ) )
        {
            return "";
        }
        if( !this.decodedControlCharacters )
        {
            s = s.replace( "\\n", "\n" ).replace( "\\r", "\r" ).replace( "\\t", "\t" );
        }
        return this.codec.encode( s, quote );
    }

    private String escapedJSONString( String s, char quote )
    {
        StringBuffer sb = new StringBuffer();
        int max = s.length();

        for( int i = 0; i < max; i++ )
        {
            char ch = s.charAt( i );
            switch( ch )
            {
            case '\\':
            {
                if( i < max - 1 )
                {
                    char ch1 = s.charAt( i + 1 );
                    if( ch1 != '/' && ch1 != 'b' && ch1 != 'r' && ch1 != 'n' && ch1 != 't' && ch1 != 'f' )
                    {
                        sb.append( '\\' );
                    }
                }
                else
                {
                    // marker for a trailing backslash
                    sb.append( '\u0001' );
                }
            }
            // falls through; a backslash never equals the quote character
            default:
            {
                if( ch == quote )
                {
                    sb.append( '\\' );
                }
            }
            }

            sb.append( ch );
        }
        return sb.toString();
    }

    private String encodeSkeleton( String s )
    {
        return this.codec.encodeSkeleton( s );
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    public void setHtmlPreview( boolean isHtmlPreview )
    {
        this.isHtmlPreview = isHtmlPreview;
    }

    public void setConfiguration( Configuration configuration )
    {
        this.configuration = configuration;
    }

    public void setListener( XliffNotificationListener listener )
    {
        this.listener = listener;
    }

}
