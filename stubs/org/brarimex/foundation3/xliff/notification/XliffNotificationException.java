// Stand-in for the filter framework's exception of a listener that stops a job.
package org.brarimex.foundation3.xliff.notification;

public class XliffNotificationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public XliffNotificationException(String message)
    {
        super(message);
    }
}
