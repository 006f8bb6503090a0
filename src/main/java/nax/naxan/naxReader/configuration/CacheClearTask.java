/*
 * Clears the app's cached data on a background thread while a horizontal progress dialog on the
 * preferences screen shows three stages, then shows a toast when it is done. onPreExecute builds
 * and shows the dialog. doInBackground runs clearCache, which publishes stage progress and passes
 * itself to the progress relay objects so that file deletion can report back through
 * relayProgress. onPostExecute dismisses the dialog. The dialog is created only in onPreExecute,
 * so onProgressUpdate and onPostExecute depend on it having run first.
 */
package nax.naxan.naxReader.configuration;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.logic.WidgetUtils;

final class CacheClearTask extends AsyncTask<Object, Object, Object>
{
    private PreferencesExpert preferences;
    private ProgressDialog progressDialog;

    @Override
    protected final Object doInBackground(Object... params)
    {
        // The caller must pass an actual Integer[] array or this cast fails; clearCache reads only
        // element 0, the widget id.
        return clearCache((Integer[]) params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        progressDialog.dismiss();
        Resources resources = preferences.getResources();
        Toast.makeText(preferences, String.format(resources.getString(R.string.CacheCleared), ""), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onProgressUpdate(Object... values)
    {
        Integer[] integerValues = (Integer[]) values;
        // Values are {stage, done, total}, and each stage fills one third of the bar. With max
        // 100, stage 1 at 50 of 100 gives 33*1 + 33*50/100 = 33 + 16 = 49. Stage 3 ends at 99
        // because of integer division.
        int progress = (progressDialog.getMax() / 3) * integerValues[0] + (progressDialog.getMax() / 3) * integerValues[1] / integerValues[2];
        progressDialog.setProgress(progress);
    }

    CacheClearTask(PreferencesExpert preferences)
    {
        this.preferences = preferences;
    }

    // publishProgress is protected; the progress relays of this package reach it through here.
    final void relayProgress(Integer[] values)
    {
        publishProgress(values);
    }

    @Override
    protected final void onPreExecute()
    {
        progressDialog = new ProgressDialog(preferences);
        progressDialog.setTitle(preferences.getResources().getString(R.string.CacheClearing));
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    /**
     * Runs four stages in order: clear the widget's messages, delete files with primary progress,
     * delete files with secondary progress, then report completion.
     */
    private Void clearCache(Integer... appwidgetId)
    {
        publishProgress(new Integer[] {0, 0, 100});
        // An interrupted pause is only printed; the clearing carries on to the next stage.
        try
        {
            Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        WidgetUtils.sendClearMessagesAction(preferences, appwidgetId[0], null);
        publishProgress(new Integer[] {1, 0, 100});
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // Both deletions work on the same app data directory and differ only in their relay and
        // the WidgetUtils call used.
        WidgetUtils.deleteAllFilesWithCallback(WidgetUtils.getAppDataDir(), new PreferencesTaskPrimaryProgress(this));
        publishProgress(new Integer[] {2, 0, 100});
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        WidgetUtils.deleteAllFiles(WidgetUtils.getAppDataDir(), new PreferencesTaskSecondaryProgress(this));
        publishProgress(new Integer[] {3, 0, 100});
        return null;
    }
}
