// Stand-in for the filter framework's listener: it hears "start", "percentage", "end", "startSave"
// and "endSave".
package org.brarimex.foundation3.xliff.notification;

public interface XliffNotificationListener
{
    void xliffNotification(String event, int done, int total) throws XliffNotificationException;
}
