/*
 * Command-line tool that builds an HTML preview for each given TXLF file and writes it next to the
 * input as the file name plus ".html". main2 parses the options and expands the input names with
 * the supported extension. It then hands the list to processFiles, which opens each file as an
 * XliffDocument and runs JSONHtmlPreviewer with a callback that gives every segment a link built
 * from its id. Exit codes are 0 on success, 1 for usage errors or any unexpected throwable, and 2
 * when the user aborts.
 */
package org.brarimex.filters3.json.tool;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.brarimex.filters3.json.htmlpreview.JSONHtmlPreviewer;
import org.brarimex.filters3.json.htmlpreview.SegmentInfo;
import org.brarimex.filters3.json.htmlpreview.SegmentUrlProviderCallback;
import org.brarimex.foundation3.core.commandline.Arguments;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.io.utils.DirectoryUtils;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class JSONHtmlPreview {
	public static final String[] SUPPORTED_EXTENSIONS = new String[] { "txlf" };

	/**
	 * The JVM exits with main2's code, while main2 itself can be called without ending the
	 * process.
	 */
	public static void main(String[] argv) {
		System.exit(main2(argv));
	}

	public static int main2(String[] argv) {
		try {
			Arguments getopt = new Arguments();
			getopt.setUsage(new String[] {
				"Usage: JSONHtmlPreview file.json.txlf [TXLF files...]",
				"",
				"Merge the TXLF to target JSON file and convert it to preview HTML file",
				"",
				"Options:",
				"\t-h: show this help."
			});

			getopt.parseArgumentTokens(argv, new char[0]);

			// The switch has only a default branch, so any option, -h included, prints the usage
			// and returns 1; -h only skips the "Unrecognized option" line.
			for (int option; (option = getopt.getArguments()) != -1; ) {
				switch (option) {
					default:
						if (option != 'h') {
							System.err.println("Unrecognized option -" + (char) option + ".\n");
						}

						// Selected show usage
						getopt.printUsage();
						return 1;
				}
			}

			List<String> fileNames = getopt.getAllFiles();
			// Names are passed through enumerateFiles with SUPPORTED_EXTENSIONS, and an empty
			// result is treated as a usage error.
			fileNames = DirectoryUtils.enumerateFiles(fileNames, SUPPORTED_EXTENSIONS);
			if (fileNames.size() == 0) {
				System.err.println("No input files found.\n");
				getopt.printUsage();
				return 1;
			}

			System.err.println("Processing " + fileNames.size() + " file" + (fileNames.size() == 1 ? "" : "s") + ".");

			JSONHtmlPreview preview = new JSONHtmlPreview();
			preview.processFiles(fileNames);

			System.err.println("Done.");
		} catch (UserAbortException ex) {
			System.err.println("Aborted");
			return 2;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * Non-static inner class; each link is a fixed base string with the segment id appended.
	 */
	private class SegmentUrlProviderCallbackImpl implements SegmentUrlProviderCallback {
		@Override
		public String provideUrl(SegmentInfo segmentInfo) {
			return "https://www.segments.example/segmentId=" + segmentInfo.getSegment().getId();
		}
	}

	/**
	 * Files are handled one at a time, and a missing file or an IOException for one file is
	 * reported while the loop goes on to the next.
	 */
	public void processFiles(List<String> fileNames) {
		SegmentUrlProviderCallbackImpl callback = new SegmentUrlProviderCallbackImpl();
		for (String fileName : fileNames) {
			File file = new File(fileName);
			if (!file.exists()) {
				System.err.println("File " + fileName + " does not exist, skipping.");
				continue;
			}

			File tempFile = null;
			File targetHtmlFile = new File(fileName + ".html");
			// The document is created before the try so the finally block can dispose it; an
			// exception from this constructor is not caught here and reaches main2's handler.
			XliffDocument doc = new XliffDocument(new File(fileName));
			try {
				// The temporary file is given to the previewer along with the target and is
				// deleted in finally whether or not the preview succeeded.
				tempFile = File.createTempFile("createHtmlPreview", "JSON");

				JSONHtmlPreviewer htmlPreviewer = new JSONHtmlPreviewer(doc, callback);
				htmlPreviewer.createHtmlPreview(tempFile, targetHtmlFile);
			} catch (IOException ex) {
				System.err.println("Failed to process file: " + fileName + ": " + ex.getMessage());
			} finally {
				FileUtils.deleteQuietly(tempFile);
				doc.dispose();
			}
		}
	}
}
