// Stand-in for the toolchain's queue between the framework, which puts paragraphs in and ends them
// with null, and an aligner, which takes them out.
package org.brarimex.foundation3.core.utils;

import java.util.LinkedList;

public class NotificationBlockingQueue<T>
{
    private final LinkedList<T> elements = new LinkedList<>();
    private boolean consumerDone;

    /**
     * Puts an element in; null tells the consumer that no more will come.
     */
    public synchronized void put(T element)
    {
        elements.add(element);
        notifyAll();
    }

    /**
     * Takes the next element out, waiting until there is one.
     */
    public synchronized T get() throws InterruptedException
    {
        while (elements.isEmpty())
        {
            wait();
        }
        return elements.removeFirst();
    }

    /**
     * The consumer says that it takes no more elements.
     */
    public synchronized void consumerDone()
    {
        consumerDone = true;
        notifyAll();
    }

    public synchronized boolean isConsumerDone()
    {
        return consumerDone;
    }
}
