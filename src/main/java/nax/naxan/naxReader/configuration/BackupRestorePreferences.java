/*
 * List model behind the backup and restore screen, which always holds exactly one entry: the
 * backup item passed in. Editing a row restores that file into the activity's configurator, sets
 * the result and starts a BackupRestoreTask. notifyChanged opens a dialog for a backup name, which
 * BackupFileSaveListener writes when OK is pressed. Removing a row reads and deletes its file.
 * Every file path is the row's path with ".atomarss" appended.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.logic.ui.MainLayoutStructure;
import nax.naxan.naxReader.preferences.IntentConfigurer;
import nax.naxan.naxReader.preferences.ArrayRowModel;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;

final class BackupRestorePreferences extends ArrayRowModel {

    private BackupRestore restore;

    private final ArrayRowEntry itemProvider;

    BackupRestorePreferences(BackupRestore backupRestore, ArrayRowEntry rowItem) {
        this.restore = backupRestore;
        this.itemProvider = rowItem;
    }

    @Override
    public final ArrayRowEntry findEntry(RowData rowData) {
        return this.itemProvider;
    }

    @Override
    public final RowData findItem(String key) {
        return null;
    }

    @Override
    public final ArrayList getItems() {
        // A fresh one-element list is built on each call, so callers may change it without
        // affecting the model.
        ArrayList list = new ArrayList();
        list.add(this.itemProvider);
        return list;
    }

    @Override
    public final IntentConfigurer getIntentConfigurer() {
        return null;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final void editItem(RowData rowData) {
        BackupRestore backupRestore = this.restore;
        try {
            // The row data must be a RestorePathPreference; any other type throws
            // ClassCastException, which the catch below turns into the restore-failed toast.
            RestorePathPreference restorePath = (RestorePathPreference) rowData;
            backupRestore.configurator = WidgetUtils.readWidgetConfig(restorePath.path + ".atomarss");

            // On API 11 and later, a backup saved with another page format is switched to A3, made
            // scrollable and given the "Honeycomb Extended" layout key; a backup already in A3 is
            // kept as read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    backupRestore.configurator.wmode != PageFormat.A3) // API 11+ restores with the A3 layout
            {
                backupRestore.configurator.wmode = PageFormat.A3;
                backupRestore.configurator.isScrollable = true;
                backupRestore.configurator.mainLayoutStructure =
                        MainLayoutStructure.findByKey("Honeycomb Extended").key;
            }
        }
        catch (Exception e) {
            // After any failure the method returns before a result is set or the task is started.
            e.printStackTrace();
            String toastMessage = backupRestore.getResources().getString(R.string.RestoreFailed);
            Toast.makeText(backupRestore, toastMessage, Toast.LENGTH_LONG).show();
            return;
        }

        BackupRestoreTask task = new BackupRestoreTask(backupRestore);
        Intent resultValue = new Intent();
        resultValue.putExtra("WIDGETCONFIGURATOR", backupRestore.configurator);
        // The task sets the same result again when it finishes and then closes the activity.
        backupRestore.setResult(Activity.RESULT_OK, resultValue);
        task.execute(new Integer[]{backupRestore.appWidgetId});
    }

    @Override
    public final void notifyChanged() {
        // Overridden to open the backup-name dialog; the EditText created here is handed to
        // BackupFileSaveListener, which reads its text when OK is pressed.
        BackupRestore backupRestore = this.restore;
        AlertDialog.Builder builder = new AlertDialog.Builder(backupRestore);
        String title = backupRestore.getResources().getString(R.string.Backup);
        builder.setTitle(title);
        String message = backupRestore.getResources().getString(R.string.BackupFilename);
        builder.setMessage(message);
        EditText et = new EditText(backupRestore);
        builder.setView(et);
        String buttonLabel = backupRestore.getResources().getString(R.string.OK);
        builder.setPositiveButton(buttonLabel, new BackupFileSaveListener(backupRestore, et, backupRestore));
        builder.show();
    }

    @Override
    public final void removeItem(RowData rowData) {
        try {
            RestorePathPreference restorePath = (RestorePathPreference) rowData;
            WidgetUtils.readAndDeleteWidgetConfig(restorePath.path + ".atomarss");
            // The row leaves the model only after reading and deleting the file succeeds; on an
            // exception it stays listed.
            super.removeItem(rowData);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
