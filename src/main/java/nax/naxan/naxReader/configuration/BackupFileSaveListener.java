/*
 * Writes the current configuration as XML to a backup file named from the text the user entered,
 * then repopulates the backup list. The name is reduced to word characters and numbered if it is
 * taken. Any failure other than FeedException shows a backup-failed toast.
 */
package nax.naxan.naxReader.configuration;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.logic.FeedException;
import nax.naxan.naxReader.logic.WidgetUtils;

final class BackupFileSaveListener implements DialogInterface.OnClickListener {

    private BackupRestore restore;
    private final EditText input;
    private final Context context;

    BackupFileSaveListener(BackupRestore backupRestore, EditText editText, Context context) {
        this.restore = backupRestore;
        this.input = editText;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Blanking is done on the configurator's own Feed objects before toXml, so the file
            // gets empty passwords and the in-memory feeds stay blanked afterwards.
            Iterator iterator = this.restore.configurator.feeds.iterator();
            while (iterator.hasNext()) {
                Feed feed = (Feed) iterator.next();
                feed.googleReaderPassword = "";
            }
            String backupString = this.restore.configurator.toXml();
            String basename = this.input.getText().toString() + "";
            // Removes every run of non-word characters, so "my backup!" becomes "mybackup".
            basename = basename.replaceAll("\\W+", "");
            File file = new File(WidgetUtils.getBackupDir(), basename + ".atomarss");
            boolean fileExists = false;
            // Tries base_1, base_2 and so on until a free name is found. With backup.atomarss and
            // backup_1.atomarss present, the file becomes backup_2.atomarss, so an existing backup
            // is never overwritten.
            for (int suffix = 1; file.exists(); suffix++) {
                file = new File(WidgetUtils.getBackupDir(), basename + "_" + suffix + ".atomarss");
                fileExists = true;
            }

            // The toast only tells the user about the renamed file; the write goes ahead either
            // way.
            if (fileExists) {
                String toastMessage = this.context.getResources().getString(R.string.BackupAlreadyThere);
                String messageString = String.format(toastMessage, basename, file.getName());
                Toast.makeText(this.context, messageString, Toast.LENGTH_LONG).show();
            }
            WidgetUtils.writeTextFile(file, backupString);
            this.restore.populateList();
        }
        catch (FeedException ex) {
            // A FeedException is only logged and shows no toast, unlike the other failures.
            ex.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.context, R.string.BackupFailed, Toast.LENGTH_LONG).show();
        }
    }
}
