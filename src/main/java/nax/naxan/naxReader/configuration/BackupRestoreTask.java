/*
 * Background task that clears cached widget data after a restore, shows a horizontal progress
 * dialog, and on completion reports success and closes the activity with the restored configurator
 * as its result. AsyncTask runs onPreExecute first on the UI thread, so the dialog exists before
 * progress updates and onPostExecute use it. doInBackground runs clearCache, whose {step, done,
 * total} reports onProgressUpdate maps onto the bar.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.logic.WidgetUtils;

final class BackupRestoreTask extends AsyncTask {

    private ProgressDialog progressDialog;
    private BackupRestore restore;

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast holds because execute is given an Integer array holding the app widget id.
        return clearCache((Integer[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        progressDialog.dismiss();

        Resources resources = this.restore.getResources();
        String successMessage = resources.getString(R.string.LoadedBackup);
        // The loaded-backup message is formatted with an empty string as its argument.
        String toastMessage = String.format(successMessage, "");
        Toast.makeText(this.restore, toastMessage, Toast.LENGTH_SHORT).show();
        Intent resultValue = new Intent();
        resultValue.putExtra("WIDGETCONFIGURATOR", restore.configurator);
        restore.setResult(Activity.RESULT_OK, resultValue);
        restore.finish();
    }

    @Override
    protected final void onProgressUpdate(Object[] params) {
        Integer[] progressInfo = (Integer[])params;
        int maxValue = progressDialog.getMax();
        int actionIndex = progressInfo[0].intValue();
        // Splits the bar into three equal parts using integer arithmetic: step*(max/3) +
        // (max/3)*done/total. With max 100, {1, 50, 100} gives 33 + 1650/100 = 49, and {3, 0, 100}
        // gives 99, so the bar stops just short of 100. The total must be nonzero.
        int subProgress = maxValue / 3 * actionIndex + maxValue / 3 * progressInfo[1].intValue() / progressInfo[2].intValue();
        progressDialog.setProgress(subProgress);
    }

    BackupRestoreTask(BackupRestore backupRestore) {
        this.restore = backupRestore;
    }

    // publishProgress is protected; the progress relays of this package reach it through here.
    final void relayProgress(Integer[] values) {
        publishProgress(values);
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(this.restore);
        String title = this.restore.getResources().getString(R.string.CacheClearing);
        progressDialog.setTitle(title);
        progressDialog.setProgress(0);
        // The horizontal style is needed for a bar with a max value.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    /**
     * Runs on the worker thread. It reports step 0, sends the clear-messages action for the
     * widget, reports step 1, deletes under the app data dir with the primary relay, reports step
     * 2, deletes again with the secondary relay, then reports step 3. Short pauses separate the
     * steps; an interrupted pause is only logged.
     */
    private Void clearCache(Integer... appWidgetId) {
        publishProgress(new Integer[]{0, 0, 100});
        try {
            Thread.sleep(200L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        WidgetUtils.sendClearMessagesAction(this.restore, appWidgetId[0], null);
        publishProgress(new Integer[]{1, 0, 100});
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        // Each relay is built around this task so that it can report progress through
        // relayProgress.
        WidgetUtils.deleteAllFilesWithCallback(WidgetUtils.getAppDataDir(),
                new ConfigurationTaskPrimaryProgress(this));
        publishProgress(new Integer[]{2, 0, 100});
        try {
            Thread.sleep(100L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        WidgetUtils.deleteAllFiles(WidgetUtils.getAppDataDir(),
                new ConfigurationTaskSecondaryProgress(this));
        publishProgress(new Integer[]{3, 0, 100});

        return null;
    }
}
