/*
 * Row value wrapping a backup file path: getKey returns null, and getKeyFor returns the path
 * whatever row entry is passed.
 */
package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;

final class RestorePathPreference implements RowData {
	private BackupRestore backupRestore;
	public String path;

	public RestorePathPreference(BackupRestore backupRestore, String path) {
		this.backupRestore = backupRestore;
		this.path = path;
	}

	@Override
	public final String getKey() {
		return null;
	}

	@Override
	public final String getKeyFor(ArrayRowEntry rowItem) {
		return path;
	}
}
