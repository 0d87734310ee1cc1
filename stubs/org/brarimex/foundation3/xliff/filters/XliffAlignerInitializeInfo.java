// Stand-in for what the filter framework hands an aligner before it aligns.
package org.brarimex.foundation3.xliff.filters;

import org.brarimex.foundation.locale.Locale;

public class XliffAlignerInitializeInfo
{
    private final String skeleton;
    private final Locale sourceLocale;
    private final Locale targetLocale;

    public XliffAlignerInitializeInfo(String skeleton, Locale sourceLocale, Locale targetLocale)
    {
        this.skeleton = skeleton;
        this.sourceLocale = sourceLocale;
        this.targetLocale = targetLocale;
    }

    public String getSkeleton()
    {
        return skeleton;
    }

    public Locale getSourceLocale()
    {
        return sourceLocale;
    }

    public Locale getTargetLocale()
    {
        return targetLocale;
    }
}
