/*
 * Dialog button handler that stores true under the given key in the given SharedPreferences, then
 * dismisses the dialog.
 */
package nax.naxan.naxReader.configuration;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class BackupOverwriteConfirmListener implements DialogInterface.OnClickListener {

    private EulaDialog owner;
    private final SharedPreferences preferences;
    private final String key;

    BackupOverwriteConfirmListener(EulaDialog eulaDialog, SharedPreferences sharedPreferences,
                                   String keyvalue) {
        this.owner = eulaDialog;
        this.preferences = sharedPreferences;
        this.key = keyvalue;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putBoolean(this.key, true);
        // commit writes synchronously, so the flag is already stored when the dialog is dismissed
        // on the next line.
        edit.commit();
        dialogInterface.dismiss();
    }
}
