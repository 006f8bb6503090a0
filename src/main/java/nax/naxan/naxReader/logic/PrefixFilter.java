/*
 * Accepts file names that start with the prefix given at construction; the match is case-sensitive
 * and the directory is ignored.
 */
package nax.naxan.naxReader.logic;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter
implements FilenameFilter
{
    private final String prefix;

    PrefixFilter(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name)
    {
        return name.startsWith(prefix);
    }
}
