// Stand-in for the toolchain's exception for a job that the user stopped.
package org.brarimex.foundation3.core.progress;

public class UserAbortException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
