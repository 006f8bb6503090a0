/*
 * Opens the SQLite database atomarss.db2 at schema version 1 and, inside a transaction, creates
 * its messagesRead table with an integer primary key and an MD5 text column. An upgrade reruns the
 * creation, and IF NOT EXISTS leaves an existing table untouched.
 */
package nax.naxan.naxReader.logic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ReadStateDbHelper extends SQLiteOpenHelper {
    ReadStateDbHelper(final Context context) {
        super(context, "atomarss.db2", null, 1);
    }
    public final void onCreate(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS messagesRead (_id INTEGER PRIMARY KEY,MD5 TEXT);");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        onCreate(sqLiteDatabase);
    }
}
