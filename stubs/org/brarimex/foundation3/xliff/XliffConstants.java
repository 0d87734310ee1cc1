// Stand-in for the toolchain's XLIFF constants.
package org.brarimex.foundation3.xliff;

import java.util.regex.Pattern;

public class XliffConstants
{
    /**
     * A paragraph's placeholder in the skeleton, "\ufffc{id}\ufffc"; group 1 is the paragraph id.
     */
    public static final Pattern re_skeletonPids = Pattern.compile("\ufffc\\{([^}\ufffc]*)\\}\ufffc");
}
