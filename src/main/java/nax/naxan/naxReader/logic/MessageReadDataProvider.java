/*
 * Content provider over the "messagesRead" table, whose rows are an _id and an MD5 value. Each of
 * insert, query and delete locks on the database helper, so they run one at a time within this
 * provider. Inserts return a URI of widget id plus row id. Queries pass selection straight through
 * as the WHERE clause and ignore selectionArgs. Delete prunes the table, and update does nothing.
 */
package nax.naxan.naxReader.logic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MessageReadDataProvider extends ContentProvider
{
    public static String[] COLUMNS = new String[] {
        "_id","MD5"
    };
    public static Uri CONTENT_URI = Uri.parse("content://nax.naxan.naxReader.read");
    private ReadStateDbHelper database;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        synchronized(this.database)
        {
            SQLiteDatabase db = database.getWritableDatabase();
            // Ignores every argument and keeps only the 1000 highest _id rows; for example, with
            // ids 1 to 1500, rows 1 to 500 are removed. Returns -1 rather than a count.
            db.execSQL("DELETE FROM messagesRead WHERE NOT _ID IN ( SELECT _id FROM messagesRead ORDER BY _id DESC LIMIT 1000 )");
            return -1;
        }
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        synchronized (this.database)
        {
            // The last path segment must parse as an int, otherwise NumberFormatException is
            // thrown before anything is inserted.
            int widgetId = Integer.parseInt(uri.getLastPathSegment());
            SQLiteDatabase db = database.getWritableDatabase();
            long id = db.insert("messagesRead", "MD5", values);
            if (id > 0)
            {
                Uri _uri = Uri.withAppendedPath(CONTENT_URI, Integer.toString(widgetId));
                _uri = Uri.withAppendedPath(_uri, Long.toString(id));
                return _uri;
            } else
            {
                throw new SQLException((new StringBuilder()).append("Failed to insert row into ").append(uri).toString());
            }
        }               
    }

    @Override
    public boolean onCreate()
    {
        database = new ReadStateDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String projection[], String selection, String[] selectionArgs, String sortOrder) {
        synchronized(this.database)
        {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("messagesRead");
            SQLiteDatabase db = database.getReadableDatabase();
            // No sort order is applied, so row order is whatever SQLite returns.
            Cursor cursor = qb.query(db, projection, selection, null, null, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Updates are not supported and always report zero rows changed.
        return 0;
    }
}
