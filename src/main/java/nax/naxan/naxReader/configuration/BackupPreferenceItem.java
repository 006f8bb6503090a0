/*
 * The single row entry labelled "Backup" in the backup list; it has no row data and no target
 * class, so both getters return null and callers must cope with that.
 */
package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;

final class BackupPreferenceItem implements ArrayRowEntry {

    private BackupRestore restore;

    BackupPreferenceItem(BackupRestore backupRestore) {
        this.restore = backupRestore;
    }

    @Override
    public final String getLabel() {
        return "Backup";
    }

    @Override
    public final RowData getRowData() {
        return null;
    }

    @Override
    public final Class getTargetClass() {
        return null;
    }
}
