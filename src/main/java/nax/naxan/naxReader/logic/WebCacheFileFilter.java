/*
 * Accepts file names that start with "WEBCACHE_", matched case-sensitively.
 */
package nax.naxan.naxReader.logic;

import java.io.File;
import java.io.FilenameFilter;

final class WebCacheFileFilter
implements FilenameFilter
{
    @Override
    public final boolean accept(File dir, String name)
    {
        return name.startsWith("WEBCACHE_");
    }
}
