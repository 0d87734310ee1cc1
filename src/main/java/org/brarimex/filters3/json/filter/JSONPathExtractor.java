/*
 * Lists the location path of each JSON string value in a file. extractPaths reads the file in a
 * guessed encoding, drops a leading byte order mark and lets JsonParser drive this handler.
 * Container and member callbacks push and pop segments on contextStack, arrayStack keeps one
 * running index per open array, and endString records the joined stack. Numbers, booleans and
 * nulls add no path. Results live in fields during a call, so one instance must not run two
 * extractions at once.
 */
package org.brarimex.filters3.json.filter;

import com.eclipsesource.json.JsonHandler;
import com.eclipsesource.json.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.brarimex.foundation3.encoding.CharsetPrinter;

public class JSONPathExtractor extends JsonHandler<Object, Object> {

	/**
	 * Created fresh by extractPaths(File) and nulled after the call; the private overload relies
	 * on it already being set.
	 */
	private ArrayList<String> contextPaths;
	private String content;

	/**
	 * Stack to track the containing objects/arrays
	 */
	private Stack<String> contextStack = new Stack<>();
	/**
	 * Stack to track the current array elements index
	 */
	private Stack<MutableInt> arrayStack = new Stack<>();

	public List<String> extractPaths(String fileName) {
		File file = new File(fileName);
		return extractPaths(file);
	}

	public List<String> extractPaths(File file) {
		try {
			String encoding = new CharsetPrinter().guessEncoding(file);

			contextPaths = new ArrayList<>();

			return extractPaths(file, encoding);

		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		} finally {
			// The return value is already evaluated when this runs, so the caller still receives
			// the list; only the field is dropped.
			contextPaths = null;
		}
	}

	private List<String> extractPaths(File file, String encoding) throws IOException {
		this.content = FileUtils.readFileToString(file, encoding);
		// remove BOM symbol for files saved with encoding UTF-8-BOM
		if (content.startsWith("\uFEFF")) {
			content = content.substring(1);
		}
		try {
			new JsonParser(this).parse(content);
		} finally {
			content = null;
			contextStack.clear();
			arrayStack.clear();
		}

		return contextPaths;
	}

	@Override
	public void startParsing() {
	}

	@Override
	public void endParsing() {
	}

	@Override
	public void handleSkeleton(String string) {
	}

	@Override
	public void startNull() {
	}

	@Override
	public void endNull() {
	}

	@Override
	public void startBoolean() {
	}

	@Override
	public void endBoolean(boolean bool) {
	}

	@Override
	public void startString(char quote) {
		// do nothing
	}

	@Override
	public void endString(String string, char quote) {
		// get the context path
		String context = StringUtils.join(contextStack, "");
		contextPaths.add(context);

	}

	@Override
	public void startNumber() {
	}

	@Override
	public void endNumber(String string) {
	}

	@Override
	public Object startArray() {
		contextStack.push("/");
		arrayStack.push(new MutableInt(0));
		return null;
	}

	@Override
	public void endArray(Object array) {
		contextStack.pop();
		arrayStack.pop();
	}

	/**
	 * Called with null array parameter
	 */
	@Override
	public void startArrayValue(Object array) {
		// Takes the counter of the innermost array, uses its current value and then advances it,
		// so siblings get [0], [1] and so on, while each nested array starts again at 0 from its
		// own counter.
		final MutableInt arrayIndex = arrayStack.peek();
		contextStack.push("[" + arrayIndex.intValue() + "]");
		arrayIndex.increment();
	}

	@Override
	public void endArrayValue(Object array) {
		contextStack.pop();
	}

	@Override
	public Object startObject() {
		contextStack.push("/");
		return null;
	}

	@Override
	public void endObject(Object object) {
		contextStack.pop();
	}

	@Override
	public void startObjectName(Object object) {
		// do nothing
	}

	@Override
	public void endObjectName(Object object, String name) {
		// do nothing
	}

	@Override
	public void startObjectValue(Object object, String name) {
		contextStack.push(name);
	}

	@Override
	public void endObjectValue(Object object, String name) {
		contextStack.pop();
	}
}
