// Stand-in for the toolchain's progress listener.
package org.brarimex.foundation3.core.progress;

import java.io.IOException;

public interface ProcessStatusListener
{
    /**
     * Hears the progress of a job, done out of total, with a message.
     */
    void listen(int done, int total, String message) throws IOException;
}
