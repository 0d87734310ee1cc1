// Stand-in for the filter framework's exception for a conversion or merge that failed.
package org.brarimex.filters3.filterservice;

public class FilterServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FilterServiceException(String message)
    {
        super(message);
    }

    public FilterServiceException(Throwable cause)
    {
        super(cause);
    }
}
