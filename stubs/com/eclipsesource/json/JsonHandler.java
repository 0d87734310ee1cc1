// Stand-in for the handler of the eclipsesource minimal-json parser, in the variant this filter was
// written against (with handleSkeleton and quote characters): JsonParser calls these in document order.
package com.eclipsesource.json;

/**
 * The callbacks of JsonParser; A is what the handler keeps for an array, O for an object. Each
 * callback does nothing here, so a handler overrides only those it needs.
 */
public abstract class JsonHandler<A, O> {

    public void startParsing() {
    }

    public void endParsing() {
    }

    /**
     * White space and punctuation between the values.
     */
    public void handleSkeleton(String string) {
    }

    public void startNull() {
    }

    public void endNull() {
    }

    public void startBoolean() {
    }

    public void endBoolean(boolean value) {
    }

    public void startString(char quote) {
    }

    public void endString(String string, char quote) {
    }

    public void startNumber() {
    }

    public void endNumber(String string) {
    }

    public A startArray() {
        return null;
    }

    public void endArray(A array) {
    }

    public void startArrayValue(A array) {
    }

    public void endArrayValue(A array) {
    }

    public O startObject() {
        return null;
    }

    public void endObject(O object) {
    }

    public void startObjectName(O object) {
    }

    public void endObjectName(O object, String name) {
    }

    public void startObjectValue(O object, String name) {
    }

    public void endObjectValue(O object, String name) {
    }
}
