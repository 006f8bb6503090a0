/*
 * Dialog button handler that closes the activity held by the owning EulaDialog, whichever button
 * index is passed.
 */
package nax.naxan.naxReader.configuration;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnClickListener {

    private EulaDialog owner;

    BackupCancelListener(EulaDialog eulaDialog) {
        this.owner = eulaDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        owner.activity.finish();
    }
}
