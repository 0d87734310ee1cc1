// Stand-in for the filter framework's list of the listeners of one job.
package org.brarimex.foundation3.xliff.notification;

import java.util.ArrayList;
import java.util.List;

public class XliffNotificationSupport
{
    private final List<XliffNotificationListener> listeners = new ArrayList<>();

    /**
     * A null listener is not registered.
     */
    public void registerListener(XliffNotificationListener listener)
    {
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    public void unregisterListener(XliffNotificationListener listener)
    {
        listeners.remove(listener);
    }

    void fire(String event, int done, int total) throws XliffNotificationException
    {
        for (XliffNotificationListener listener : new ArrayList<>(listeners))
        {
            listener.xliffNotification(event, done, total);
        }
    }
}
