// Stand-in for the filter framework's base service, which keeps the service's document writer and
// aligner for the framework.
package org.brarimex.filters3.filterservice;

import org.brarimex.foundation3.xliff.filters.XliffAligner;

public abstract class AbstractFilterService implements FilterService
{
    protected final Object documentWriter;
    protected final XliffAligner aligner;

    protected AbstractFilterService(Object documentWriter, XliffAligner aligner)
    {
        this.documentWriter = documentWriter;
        this.aligner = aligner;
    }
}
