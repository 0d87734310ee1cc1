package org.brarimex.filters3.json.osgi.services.impl;

/**
 * The document writer the framework takes with the service; the JSON filter writes its XLIFF
 * through JSONFilter, so this writer adds nothing of its own.
 */
public class JSONDocumentWriter {
}
