// Stand-in for the filter framework's answer of a detector that claims a file.
package org.brarimex.filters3.filterservice;

public class ContentDetectorInfo<T>
{
    private final int priority;
    private final String contentType;
    private final T detector;
    private String prettyName;
    private String extension;

    public ContentDetectorInfo(int priority, String contentType, T detector)
    {
        this.priority = priority;
        this.contentType = contentType;
        this.detector = detector;
    }

    public int getPriority()
    {
        return priority;
    }

    public T getDetector()
    {
        return detector;
    }

    public String getPrettyName()
    {
        return prettyName;
    }

    public void setPrettyName(String prettyName)
    {
        this.prettyName = prettyName;
    }

    public String getExtension()
    {
        return extension;
    }

    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    @Override
    public String toString()
    {
        return prettyName + " [" + extension + "] priority " + priority + (contentType == null ? "" : " " + contentType);
    }
}
