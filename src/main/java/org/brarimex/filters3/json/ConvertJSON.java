/*
 * Command-line tool that converts JSON files to TXLF. main2 parses the options into a
 * Configuration and local flags, expands the file arguments by extension, then configures a
 * ConvertJSON instance through its setters before calling convertFiles. For each file,
 * convertFiles runs a new JSONFilter and appends any Throwable it throws to a per-file ".errors"
 * file, reporting progress through the listener. Status codes are 0 when the run completes (even
 * if some files failed), 1 for usage or unexpected errors, 2 when the listener aborts, and -1 for
 * a bad option value.
 */
package org.brarimex.filters3.json;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.brarimex.filters3.json.filter2.DirectiveParserUtils;
import org.brarimex.filters3.json.filter2.JSONFilter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.commandline.Arguments;
import org.brarimex.foundation3.core.progress.CommandLineListener;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.io.utils.DirectoryUtils;

public class ConvertJSON 
{
    public final static String[] SUPPORTED_EXTENSIONS = new String[] { "json" };
    
    /**
     * Receives progress messages; when null, speak and speakDone print nothing.
     */
    private ProcessStatusListener listener;
    private Configuration configuration;
    private boolean ignoreSuccessfulConversion = false;
    private boolean verbose = false;
    /**
     * Zero is the default and is passed to the filter unchanged.
     */
    private int paraPerPage = 0;
    private boolean debug = false;
    
    public static void main(String argv[])
    {
        // The int returned by main2 becomes the process exit status.
        System.exit(main2(argv));
    }

    public static int main2(String argv[]) 
    {
        Locale sourcelocale = Locale.US;
        Configuration config = new BaseConfiguration();
        String extension = SUPPORTED_EXTENSIONS[0];
        boolean ignoreSuccessfulConversion = false;
        boolean verbose = false;
        boolean debug = false;
        int paraPerPage = 0;
        
        try
        {
            Arguments getopt = new Arguments();
            getopt.setUsage(new String[]
            {
                "Usage: ConvertJSON [-c config] [-l locale] [-x ext] file.json [files...]",
                "",
                "Converts JSON documents to TXLF. Results are written to < file>.txlf.",
                "",
                "Options:",
                "\t-c config: configuration file.",
                "\t-l locale: specifies source file locale, eg 'fr_CA'.",
                "\t-e source encoding: IANA encoding of the source file.",
                "\t-t target encoding: IANA encoding for writing the translated file.",
                "\t-i ignore input file if TXLF already exists.",
                "\t-p num: paragraphs per page.",
                "\t-x extension: process files with extension ext, e.g. 'json'. Default=" + extension + ".",
                "\t-d debug flag.",
                "\t-v verbose mode.",
                "\t-h show this help.",
                ""
            });
            
            // The letters listed here are exactly the options whose cases read a value with
            // getStringParameter; -i, -v and -d are plain flags.
            getopt.parseArgumentTokens(argv, new char[] { 'c', 'l', 'p', 'e', 't', 'x' });
            for (;;) 
            {
                int c = getopt.getArguments();
                if (c == -1) { break; }
                switch (c) 
                {
                    // This replaces the whole config, so an earlier -e or -t property is lost. -c
                    // must come before -e and -t for those settings to survive.
                    case 'c':
                        String temp = getopt.getStringParameter();
                        if (!new File(temp).exists())
                        {
                            System.err.println("Config file `" + temp + "' does not exist.\n");
                        	getopt.printUsage();
                            return -1;
                        }
                        config = new PropertiesConfiguration(temp);
                        break;
                    case 'l':
                        temp = getopt.getStringParameter();
                        if (!Locale.checkLocale(temp))
                        {
                            System.err.println("Invalid locale -l " + temp + ", specify as XX-YY.\n");
                        	getopt.printUsage();
                            return -1;
                        }
                        sourcelocale = Locale.makeLocale(temp);
                        break;
                    case 'i':
                        ignoreSuccessfulConversion = true;
                        break;
                    // Zero is accepted. A negative value such as "-3" is routed into the same
                    // handler as non-numeric text like "abc" by throwing NumberFormatException.
                    case 'p':
                        temp = getopt.getStringParameter();
                        try
                        {
                            paraPerPage = Integer.parseInt(temp);
                            if (paraPerPage < 0)
                            {
                                throw new NumberFormatException();
                            }
                        }
                        catch (NumberFormatException ex)
                        {
                            System.err.println("Invalid number -p " + temp + ", specify a positive int.\n");
                            getopt.printUsage();
                            return -1;
                        }
                        break;
                    case 'x':
                        extension = getopt.getStringParameter();
                        break;
                    case 'v':
                        verbose = true;
                        break;
                    case 'd':
                        debug = true;
                        break;
                    case 'e':
                    	String sourceEncoding = getopt.getStringParameter();
						// Only these five names are accepted; the check is case-sensitive, so
						// "utf-8" is rejected.
						if (!Arrays.asList("US-ASCII", "ISO-8859-1", "UTF-8", "UTF-16BE", "UTF-16LE")
								.contains(sourceEncoding)) {
							System.err.println("Invalid encoding -e " + sourceEncoding + ", supported values are: "
									+ "US-ASCII, ISO-8859-1, UTF-8, UTF-16BE and UTF-16LE\n");
							getopt.printUsage();
							return -1;
						}
						config.setProperty("filters.json.sourceencoding", sourceEncoding);
						break;
                    case 't':
                    	String targetEncoding = getopt.getStringParameter();
						if (!Arrays.asList("US-ASCII", "ISO-8859-1", "UTF-8", "UTF-16BE", "UTF-16LE")
								.contains(targetEncoding)) {
							System.err.println("Invalid encoding -t " + targetEncoding + ", supported values are: "
									+ "US-ASCII, ISO-8859-1, UTF-8, UTF-16BE and UTF-16LE\n");
							getopt.printUsage();
							return -1;
						}
						config.setProperty("filters.json.targetencoding", targetEncoding);
						break;
                    // -h lands here too: it prints usage without the error line and still returns
                    // 1.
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
            
            // Pluralises the count, e.g. "Converting 1 file." or "Converting 3 files.".
            System.err.println("Converting " + fileNames.size() + " file" + ((fileNames.size() == 1) ? "" : "s") + ".");
	
            ConvertJSON converter = new ConvertJSON();
            converter.setConfiguration(config);
            converter.setListener(new CommandLineListener());
            converter.setIgnoreSuccessfulConversion(ignoreSuccessfulConversion);
            converter.setVerbose(verbose);
            converter.setDebug(debug);
            converter.setParaPerPage(paraPerPage);
            converter.convertFiles(fileNames, sourcelocale);
                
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
     * Processes the files one at a time. A failure in one file is logged and does not stop the
     * loop; only an abort from the listener does.
     */
    public void convertFiles(List<String> fileNames, Locale sourceLocale)
	{
		for (String fileName : fileNames)
		{
			if (!new File(fileName).exists())
			{
				speak("File " + fileName + " does not exist, skipping.");
				continue;
			}
			
			// Zero-length files are skipped before any output file is deleted.
			if (new File(fileName).length() == 0)
			{
	            speak("File " + fileName + " is empty.");
	            continue;
			}
            
            // Output names append to the full input name, e.g. "a.json" gives "a.json.txlf" and
            // "a.json.errors".
            String txlfFileName = fileName + ".txlf"; // output
            String errorsFile = fileName + ".errors"; // output
            
            // A TXLF file with no matching errors file marks an earlier successful run, so that
            // input is skipped when -i is given.
            if (ignoreSuccessfulConversion && new File(txlfFileName).exists() && !new File(errorsFile).exists())
            {
                continue;
            }
            
            // logerror opens the errors file in append mode, so both outputs are cleared first;
            // otherwise errors from an earlier run would remain and be reported again.
            new File(txlfFileName).delete();
            new File(errorsFile).delete();

	        long start = System.currentTimeMillis();
			if (verbose)
			{
	            speak("Converting " + fileName);
			}
			
			//Converting
			try
			{
				JSONFilter filter = new JSONFilter();
				filter.setConfiguration(getConfiguration());
				filter.setSourceLocale(sourceLocale);
				filter.setParagraphsPerPage(paraPerPage);
				filter.setDebug(debug);
				// This debug setting is static, so it is shared by every filter rather than set
				// per instance.
				DirectiveParserUtils.setDebug(debug);
				filter.convert(fileName);
			}
			catch (Throwable ex)
			{
                logerror(ex, errorsFile);
			}
			
			if (verbose) 
			{
			    long now = System.currentTimeMillis();
				speak((now - start) + "ms.");
			}
						
			// File.length returns 0 for a missing file, so this reports only when logerror
			// actually wrote something.
			if (new File(errorsFile).length() > 0)
			{
				speak("Errors encountered during conversion of " + fileName + ".");
				speak("Check " + errorsFile + ".");
			}
		}
		
		speakDone("Done");
	}
    	
    /**
     * Appends the full stack trace in UTF-8. If the file cannot be opened, the trace goes to
     * stderr instead; closeQuietly tolerates the writer still being null.
     */
    private static void logerror(Throwable exception, String errorsFile)
    {
        PrintWriter w = null;
        String message = ExceptionUtils.getStackTrace(exception);
        try
        {
	        w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(errorsFile, true), "UTF8"));
	        w.println(message);
        }
        catch (IOException e)
        {
            System.err.println(message);
        }
        finally
        {
            IOUtils.closeQuietly(w);
        }
    }
    
	/**
	 * Any Throwable from the listener becomes a UserAbortException, which propagates out of
	 * convertFiles; main2 turns it into status 2.
	 */
	private void speak(String message)
	{
		if (listener == null)
		{
			return;
		}
		
		try
		{
			listener.listen(0, 0, message);
		}
		catch (Throwable ignore)
		{
			throw new UserAbortException();
		}
	}
	
	/**
	 * Reports 100 as the final progress value. Unlike speak, it swallows IOException, so a failure
	 * in the final message does not abort.
	 */
	private void speakDone(String message)
	{
		if (listener == null)
		{
			return;
		}
		
		try
		{
			listener.listen(0, 100, message);
		}
		catch (IOException ignore) {}
	}
	
	public ProcessStatusListener getListener()
	{
	    return listener;
	}
	
	public void setListener(ProcessStatusListener listener)
	{
	    this.listener = listener;
	}
	
	public Configuration getConfiguration()
    {
        return configuration;
    }
    
    public void setConfiguration(Configuration configuration)
    {
        this.configuration = configuration;
    }

    public boolean isIgnoreSuccessfulConversion()
    {
        return ignoreSuccessfulConversion;
    }
    
    public void setIgnoreSuccessfulConversion(boolean ignoreSuccessfulConversion)
    {
        this.ignoreSuccessfulConversion = ignoreSuccessfulConversion;
    }
    
    public boolean isVerbose()
    {
        return verbose;
    }
    
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }
    
    public int getParaPerPage()
    {
        return paraPerPage;
    }
    
    public void setParaPerPage(int paraPerPage)
    {
        this.paraPerPage = paraPerPage;
    }
    
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }
}
