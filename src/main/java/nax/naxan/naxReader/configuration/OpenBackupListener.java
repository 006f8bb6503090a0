/*
 * Opens BackupRestore for a result, passing the widget id and the whole widget object.
 */
package nax.naxan.naxReader.configuration;

import android.content.Intent;
import android.view.View;

final class OpenBackupListener implements View.OnClickListener {
	private ConfigurationCentral central;

	OpenBackupListener(ConfigurationCentral central) {
		this.central = central;
	}

	@Override
	public final void onClick(View v) {
		Intent preferencesEditor = new Intent(central, BackupRestore.class);

		// storeViews runs before the widget is put into the Intent, so any change it makes to
		// central's widget is included.
		ConfigurationCentral.storeViews(central);

		preferencesEditor.putExtra("appWidgetId", central.appWidgetId);
		preferencesEditor.putExtra("WIDGETCONFIGURATOR", central.widget);
		// The expert opener uses the same request code, so the result handler cannot tell the two
		// screens apart by that code alone.
		central.startActivityForResult(preferencesEditor, central.requestConfigurator);
	}
}
