/*
 * Shows a dialog once per app version code with the update notes and license text. The flag key is
 * "eula_" plus the version code, kept in the default shared preferences. While that flag is not
 * true the dialog appears; the OK listener receives the preferences and the key, and cancel gets
 * its own listener.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import nax.naxan.naxReader.R;

public final class EulaDialog {
	Activity activity;
	private String eulaPrefix = "eula_";

	public EulaDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null when the package manager cannot find this app's own package, after printing the
	 * stack trace.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	public final void showEulaIfNeeded() {
		PackageInfo versionInfo = getPackageInfo();

		// Version code 42 gives the key "eula_42", so a new version code shows the dialog again.
		String eulaKey = eulaPrefix + versionInfo.versionCode;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
		// A missing key counts as false, so a fresh install shows the dialog.
		if (!sharedPreferences.getBoolean(eulaKey, false)) {
			String title = activity.getString(R.string.app_name) + " v" + versionInfo.versionName;
			String message = activity.getString(R.string.updates) + "\n\n" + activity.getString(R.string.eula);

			AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new BackupOverwriteConfirmListener(this, sharedPreferences, eulaKey)).setNegativeButton(android.R.string.cancel, new BackupCancelListener(this)).create();

			dialog.show();
		}
	}
}
