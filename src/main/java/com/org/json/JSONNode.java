/*
 * Holds one node of a JSON tree: a key, a value, a context string and a slash-rooted xpathContext
 * path, plus flags for quote style, CDATA wrapping and JSON embedded inside a string value. Child
 * nodes live in the siblingNodes list, which addChildNode appends to. The parent link is a
 * separate field that addChildNode does not touch, so code building a tree must set both
 * directions itself. The no-argument constructor makes the root node, with key and value "root"
 * and path "/".
 */
package com.org.json;

import java.util.ArrayList;
import java.util.List;

public class JSONNode implements Cloneable {

	private static final String ROOT = "root";
	private static final String ROOT_PATH = "/";
	private String key;
	private Object value;
	private String context;
	private String xpathContext;
	private String cDataPrefix;
	private String cDataSuffix;
	private boolean isSingleQuote;
	private boolean cDataContent;
	private boolean embeddedJSONInString;
	private List<JSONNode> siblingNodes;
	private JSONNode parentNode;

	/**
	 * isSingleQuote is set explicitly here; the root constructor relies on the boolean default,
	 * which is also false.
	 */
	public JSONNode(String key, String xpathContext, Object value, String context) {
		this.key = key;
		this.value = value;
		this.context = context;
		this.xpathContext = xpathContext;

		this.isSingleQuote = false;

		this.siblingNodes = new ArrayList<>();
	}

	public JSONNode() {
		this.key = ROOT;
		this.value = ROOT;
		this.context = "";
		this.xpathContext = ROOT_PATH;
		this.siblingNodes = new ArrayList<>();
	}

	public String getKey() {
		return this.key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * String.valueOf turns a null value into the text "null" rather than throwing.
	 */
	public String getValueString() {
		return String.valueOf(this.value);
	}

	public boolean isValueString() {
		return this.value instanceof String;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	public void setXpathContext(String xpathContext) {
		this.xpathContext = xpathContext;
	}

	public String getXpathContext() {
		return xpathContext;
	}

	public void setSiblingNodes(List<JSONNode> siblingNodes) {
		this.siblingNodes = siblingNodes;
	}

	public List<JSONNode> getSiblingNodes() {
		return siblingNodes;
	}

	public void addChildNode(JSONNode node) {
		this.siblingNodes.add(node);
	}

	public void setSingleQuote(boolean isSingleQuote) {
		this.isSingleQuote = isSingleQuote;
	}

	public boolean getIsSingleQuote() {
		return isSingleQuote;
	}

	/**
	 * Returns the character to wrap this value in when writing it back, so a node read with single
	 * quotes keeps them.
	 */
	public char getQuoteType() {
		if (isSingleQuote) {
			return '\'';
		}
		return '"';
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same siblingNodes list and
	 * parentNode; adding a child to the clone also adds it to the original. The exception cannot
	 * occur because the class implements Cloneable, and the wrap only satisfies the checked
	 * signature.
	 */
	@Override
	public JSONNode clone() {
		try {
			return (JSONNode) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public boolean isCDataContent() {
		return cDataContent;
	}

	public void setCdataContent(boolean cdataContent) {
		this.cDataContent = cdataContent;
	}

	public String getcDataPrefix() {
		return cDataPrefix;
	}

	public void setcDataPrefix(String cDataPrefix) {
		this.cDataPrefix = cDataPrefix;
	}

	public String getcDataSuffix() {
		return cDataSuffix;
	}

	public void setcDataSuffix(String cDataSuffix) {
		this.cDataSuffix = cDataSuffix;
	}

	public boolean isEmbeddedJSONInString() {
		return embeddedJSONInString;
	}

	public void setEmbeddedJSONInString(boolean embeddedJSONInString) {
		this.embeddedJSONInString = embeddedJSONInString;
	}

	public JSONNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(JSONNode parentNode) {
		this.parentNode = parentNode;
	}

}
