/*
 * Activity that lists saved backups in a PrefArrayRow. onCreate reads the widget id and the
 * parcelled ConfiguratorWidget from the launching intent. It then builds the adapter around a
 * prototype BackupPreferenceItem and calls populateList, which adds one RestorePathPreference for
 * each name from WidgetUtils.listBackupNames. Activities started from the rows send their results
 * back to the row through handleEntryResult.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.preferences.ArrayRowModel;
import nax.naxan.naxReader.preferences.PrefArrayRow;

public class BackupRestore extends Activity {
	// Internal members
	private ArrayRowModel adapter;
	private PrefArrayRow arrayRow;
	/**
	 * Stays -1 when the intent has no extras.
	 */
	int appWidgetId = -1;
	ConfiguratorWidget configurator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setContentView(R.layout.backuprestore);
		setResult(RESULT_CANCELED);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			configurator = extras.getParcelable("WIDGETCONFIGURATOR");
		}
		arrayRow = (PrefArrayRow) findViewById(R.id.backupArr);
		arrayRow.setActivity(this);
		BackupPreferenceItem protoInstance = new BackupPreferenceItem(this);
		adapter = new BackupRestorePreferences(this, protoInstance);
		populateList();
	}

	/**
	 * Clears the adapter first, so calling this again replaces the rows instead of appending
	 * duplicates.
	 */
	public final void populateList() {
		ArrayList<String> backupnames = WidgetUtils.listBackupNames();
		adapter.items.clear();
		for (String name : backupnames) {
			adapter.items.add(new RestorePathPreference(this, name));
		}
		arrayRow.setEntries(adapter);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		arrayRow.handleEntryResult(requestCode, data);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
}
