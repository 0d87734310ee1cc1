// Stand-in for the filter framework's notifications of a job's start, progress, end and save.
package org.brarimex.foundation3.xliff.notification;

public class XliffNotificationUtils
{
    public static void notifyStart(XliffNotificationSupport support) throws XliffNotificationException
    {
        support.fire("start", 0, 0);
    }

    public static void notifyPercentage(XliffNotificationSupport support, int done, int total)
            throws XliffNotificationException
    {
        support.fire("percentage", done, total);
    }

    public static void notifyEnd(XliffNotificationSupport support) throws XliffNotificationException
    {
        support.fire("end", 0, 0);
    }

    public static void notifyStartSave(XliffNotificationSupport support) throws XliffNotificationException
    {
        support.fire("startSave", 0, 0);
    }

    public static void notifyEndSave(XliffNotificationSupport support) throws XliffNotificationException
    {
        support.fire("endSave", 0, 0);
    }
}
