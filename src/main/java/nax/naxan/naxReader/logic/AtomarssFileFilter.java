/*
 * Accepts file names that end with ".atomarss"; the directory is ignored.
 */
package nax.naxan.naxReader.logic;

import java.io.File;
import java.io.FilenameFilter;

final class AtomarssFileFilter
implements FilenameFilter
{
    @Override
    public final boolean accept(File dir, String name)
    {
        return name.endsWith(".atomarss");
    }
}
