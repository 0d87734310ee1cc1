// Stand-in for the toolchain's XLIFF builder: what a filter fills and saves as a TXLF file.
package org.brarimex.foundation3.xliff;

import java.io.File;

public interface XliffBuilder
{
    void save(File file);
}
