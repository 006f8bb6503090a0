/*
 * Accepts file names that end with the given suffix followed by ".IMG"; for suffix "abc",
 * "xabc.IMG" passes and "xabc" does not.
 */
package nax.naxan.naxReader.logic;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixWithImgFilter
implements FilenameFilter
{
    private final String suffix;

    SuffixWithImgFilter(String suffix)
    {
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File dir, String name)
    {
        return name.endsWith(suffix + ".IMG");
    }
}
