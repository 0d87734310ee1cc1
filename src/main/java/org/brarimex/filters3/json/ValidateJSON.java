/*
 * Command-line JSON syntax checker with two modes. The default mode guesses the encoding with
 * CharsetPrinter and parses with the com.org.json classes, requiring the content to start with '{'
 * or '['. The -s mode detects the encoding with JSONEncodingDetector and parses with a Jackson
 * ObjectMapper that also rejects trailing tokens. Both paths return null for valid content or a
 * missing file, and an error message otherwise. main2 prints each non-blank message and still
 * returns 0.
 */
package org.brarimex.filters3.json;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.org.json.JSONArray;
import com.org.json.JSONException;
import com.org.json.JSONObject;
import com.org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.filters3.json.tool.JSONEncodingDetector;
import org.brarimex.foundation3.core.commandline.Arguments;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.encoding.CharsetPrinter;
import org.brarimex.foundation3.io.utils.DirectoryUtils;

public class ValidateJSON
{
    public final static String[] SUPPORTED_EXTENSIONS = new String[] { "json" };

    /**
     * The byte order mark, which can appear as the first character after decoding; both validators
     * drop it before parsing.
     */
    private final static String BOM = "\uFEFF";
  
	public static void main(String argv[]) 
	{
	    System.exit(main2(argv));
	}

	public static int main2(String argv[]) 
	{
	    String extension = SUPPORTED_EXTENSIONS[0];
        boolean strict = false;
        try
        {
            Arguments getopt = new Arguments();
            getopt.setUsage(new String[]
            {
                "Usage: ValidateJSON file.json [files...]",
                "",
            	"Validates syntax of JSON files. Errors are logged to stderr.",
                "",
                "Options:",
                "\t-x extension: process files with extension ext, e.g. 'json'. Default=" + extension + ".",
                "\t-s strict validation mode.",
                "\t-h: show this help.",
                ""
            });
            
            // 's' is absent because strict mode takes no value.
            getopt.parseArgumentTokens(argv, new char[] { 'x' });

            for (;;) 
            {
                int c = getopt.getArguments();
                
                if (c == -1) 
                { 
                	break; 
                }
                
                switch (c) 
                {
                	case 's':
                		strict = true;
                		break;
                    case 'x':
                        extension = getopt.getStringParameter();
                        break;
                    default:
                        if (c != 'h')
                        {
                            System.err.println("Unrecognized option -" + ((char)c) + ".\n");
                        }
                        getopt.printUsage();
                        return 1;
                }
            }

    		List<String> fileNames = getopt.getAllFiles();
            fileNames = DirectoryUtils.enumerateFiles(fileNames, new String[] { extension });
            if (fileNames.size() == 0) 
            {
                System.err.println("No input files found.\n");
                getopt.printUsage();
                return 1;
            }
            
            System.err.println("Validating " + fileNames.size() + " file" + ((fileNames.size() == 1) ? "" : "s") + ".");
    
            ValidateJSON validator = new ValidateJSON();
            for (String fileName : fileNames)
            {
                String error = null;
                if ( strict ) {
                    error = validator.strictValidateJsonFile(fileName);
                }else
                {
                    error = validator.validateFile(fileName);
                }
                 
                if (StringUtils.isNotBlank(error))
                {
                    System.err.println("JSON error in `" + fileName + "': " + error);
                }
            }
            
            return 0;
        }
        catch (UserAbortException ex)
        {
            System.err.println("Aborted");
            return 2;
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            return 1;
        }
	}
    
    /**
     * A missing file yields null, which main2 treats the same as a valid file and prints nothing
     * for.
     */
    public String validateFile(String fileName)
    {
        if (!new File(fileName).exists())
        {
            return null;
        }
        
        String content = null;
        
        try
        {
            String encoding = new CharsetPrinter().guessEncoding(new File(fileName));
            content = FileUtils.readFileToString(new File(fileName), encoding);
        }
        catch (IOException ex)
        {
            return "cannot read file: " + ex.getMessage();
        }
        
        return validateContent(content);
    }

    public String strictValidateJsonFile(String fileName) {
        
        if (!new File(fileName).exists())
        {
            return null;
        }
        
        String content = null;

        try
        {
            String encoding = JSONEncodingDetector.detectEncoding(new File(fileName));
            content = FileUtils.readFileToString(new File(fileName), encoding);
        }
        catch (IOException ex)
        {
            return "cannot read file: " + ex.getMessage();
        }
        
        return strictValidateJson(content);
    }
    
    /**
     * The empty check runs before the BOM is removed. Content that is only a BOM therefore passes
     * it, becomes "" and gets the "does not begin" message.
     */
    public String validateContent(String content)
    {
        if (StringUtils.isEmpty(content))
        {
            return "JSON content is empty";
        }
            
        // special error handling for BOM-in-UTF8:
        if (content.startsWith(BOM))
        {
            content = content.substring(1);
        }
        
        try
        {
            // take conservative validation approach of requiring
            // map or list at top-level:
            if (StringUtils.startsWith(content, "{"))
            {
                JSONTokener tokener = new JSONTokener(content);
                new JSONObject(tokener, true);
                return null;
            }
            else
            if (StringUtils.startsWith(content, "["))
            {
                JSONTokener tokener = new JSONTokener(content);
                new JSONArray(tokener, true);
                return null;
            }

            return "JSON content does not begin with '{' or '['.";
        }
        catch (JSONException ex)
        {
            return ex.getMessage();
        }
        catch (Throwable ex)
        {
            return "unexpected error: " + ex.getMessage();
        }
    }

    /**
     * Shared by all calls; once configured, an ObjectMapper can be reused across threads. With
     * trailing-token failure enabled, input such as "{} {}" is rejected instead of stopping after
     * the first value.
     */
    static final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    public String strictValidateJson(String content) {
        try {
            mapper.readValue(StringUtils.removeStart(content, BOM), JsonNode.class);
            return null;
        } catch (JacksonException exception) {
            Optional<String> message = exception.getMessage().lines().findFirst();
            return message.isEmpty()
                ? "unexpected error: %s".formatted(exception.getMessage())
                : "%s at [character %d line %d]".formatted(exception.getOriginalMessage(), exception.getLocation().getColumnNr(), exception.getLocation().getLineNr()
            );
        }
    }
}
