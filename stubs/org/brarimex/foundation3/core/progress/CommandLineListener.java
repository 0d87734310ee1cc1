// Stand-in for the toolchain's command-line progress listener: it prints each message on stderr.
package org.brarimex.foundation3.core.progress;

public class CommandLineListener implements ProcessStatusListener
{
    @Override
    public void listen(int done, int total, String message)
    {
        System.err.println(message);
    }
}
