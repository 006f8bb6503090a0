/*
 * Exercises backup, restore and delete of widget settings by driving the ConfigurationCentral and
 * BackupRestore screens through WidgetHost. A click on the backups link opens BackupRestore, a
 * name typed into its dialog writes a file to the backup folder, and picking a row restores that
 * file into the widget being configured. Assertions check both the files on storage and the rows
 * the screen lists, and the static helpers open screens and make backups for the tests.
 */
package nax.naxan.naxReader.configuration;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.WidgetHost;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host.
     */
    final WidgetHost host = new WidgetHost();

    /**
     * Runs once per test, before it starts, since JUnit builds a new instance for each one.
     */
    public BackupRestoreTest() {
        // WidgetUtils keeps the first backup folder it made; each test has its own storage.
        WidgetHost.setStatic(WidgetUtils.class, "backupDir", null);
    }

    static BackupRestore openBackups(ConfigurationCentral central) {
        // The click starts BackupRestore, and next returns that started screen.
        WidgetHost.click(central, R.id.BackupRestoreLink);
        return WidgetHost.next(central, BackupRestore.class).get();
    }

    static void backUp(BackupRestore screen, String name) {
        WidgetHost.click(screen, R.id.ArrayAddEntryImageButton);
        // The dialog's view is itself the EditText the name is typed into.
        AlertDialog ask = WidgetHost.dialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        WidgetHost.answer(ask, BUTTON_POSITIVE);
    }

    static List<String> backupRows(BackupRestore screen) {
        // The backup list is read the same way as the feed list, one text per row.
        return ConfigurationCentralTest.feedRows(screen);
    }

    static List<String> backupFiles() {
        String[] names = WidgetUtils.getBackupDir().list();
        // File.list gives no set order, so the names are sorted before comparing.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void aBackupIsAFileUnderItsNameAndTheSameNameAgainGetsANumber() {
        ConfigurationCentral central = ConfigurationCentralTest.openAccepted(host.place(ScrollableRssWidgetA3.class));
        BackupRestore screen = openBackups(central);
        // The space and "!" are dropped from the name, and the file gets the .atomarss suffix that
        // the list row leaves off; the folder is fixed under external storage.
        backUp(screen, "my news!");
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "AtomaRssBackups"), WidgetUtils.getBackupDir());
        assertEquals(Arrays.asList("mynews.atomarss"), backupFiles());
        assertEquals(Arrays.asList("mynews"), backupRows(screen));

        // The same cleaned name again is saved as mynews_1, and a toast names both the name and
        // the new file.
        backUp(screen, "my news");
        assertEquals(Arrays.asList("mynews.atomarss", "mynews_1.atomarss"), backupFiles());
        assertEquals(screen.getString(R.string.BackupAlreadyThere, "mynews", "mynews_1.atomarss"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoringABackupGivesTheWidgetItsSettings() {
        int first = host.place(ScrollableRssWidgetA3.class);
        ConfigurationCentral central = ConfigurationCentralTest.openAccepted(first);
        // The first widget gets one feed, saved as the backup "kept".
        ConfigurationCentralTest.addFeed(central, "http://localhost/kept.xml");
        backUp(openBackups(central), "kept");

        int id = host.place(ScrollableRssWidgetA3.class);
        // A second widget's configuration screen, opened with open rather than openAccepted.
        central = ConfigurationCentralTest.open(ConfigurationCentralA3.class, id);
        BackupRestore screen = openBackups(central);
        // The row is found by its name rather than by a fixed position.
        ConfigurationCentralTest.feedRow(screen, backupRows(screen).indexOf("kept")).performClick();
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_POSITIVE);
        // Once the restore is confirmed, the screen finishes with RESULT_OK, and returnResult
        // hands that result to the waiting configuration screen.
        WidgetHost.waitFor(screen::isFinishing);
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.LoadedBackup, ""), ShadowToast.getTextOfLatestToast());
        WidgetHost.returnResult(central, screen);

        assertEquals(Arrays.asList("http://localhost/kept.xml"), ConfigurationCentralTest.feedRows(central));
        // The stored configuration is checked only after ConfigOK.
        WidgetHost.click(central, R.id.ConfigOK);
        assertEquals("http://localhost/kept.xml", ConfiguratorWidget.loadOrDefault(host.app, id, PageFormat.A3).feeds.get(0).feedSource);
    }

    @Test
    public void deletingABackupRemovesItsFileAfterAsking() {
        BackupRestore screen = openBackups(ConfigurationCentralTest.openAccepted(host.place(ScrollableRssWidgetA3.class)));
        backUp(screen, "old");
        // Row 0 is the only backup; its delete button asks first, and the positive answer removes
        // both the row and the file.
        ConfigurationCentralTest.feedRow(screen, 0).findViewById(R.id.ArrayRowDeleteButton).performClick();
        WidgetHost.answer(WidgetHost.dialog(), BUTTON_POSITIVE);
        assertTrue(backupRows(screen).isEmpty());
        assertFalse(new File(WidgetUtils.getBackupDir(), "old.atomarss").exists());
    }
}
