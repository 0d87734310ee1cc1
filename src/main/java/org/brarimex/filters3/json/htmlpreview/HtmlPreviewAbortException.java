/*
 * Unchecked exception for stopping an HTML preview. Its four constructors pass the message and
 * cause straight to RuntimeException, and the fixed serialVersionUID gives a stable serialization
 * identity.
 */
package org.brarimex.filters3.json.htmlpreview;

public class HtmlPreviewAbortException
		extends RuntimeException {
	private static final long serialVersionUID = 6805012034980622334L;

	public HtmlPreviewAbortException() {
		
	}

	public HtmlPreviewAbortException(String message) {
		super(message);
		
	}

    public HtmlPreviewAbortException(Throwable cause) {
        super(cause);

    }

    public HtmlPreviewAbortException(String message, Throwable cause) {
        super(message, cause);
    }
}
