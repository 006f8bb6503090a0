package nax.naxan.naxReader.logic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class MessageDataProvider extends ContentProvider
{
    /**
     * Column names of the messages table, for callers building projections.
     */
    public static String[] COLUMNS = new String[] {
        "_id","TITLE","SUMMARY","LINK","DATE","CACHEDIMAGEFILE","CONTENT","IMAGELINK",
        "REALFEEDURL","DISPLAYFEEDSOURCE","FEEDCATEGORY","SHOWCONTENT","FEEDCOLOR","FEEDCOLORCOLOR",
        "FEEDCOLORALPHA","APPWIDGETID","VISIBLE","LOCALCACHELINK","INTERNALDATE","READ",
        "GOOGLESOURCETITLE","GOOGLEFEEDURL","GOOGLEMESSAGEID","READSTORED","FEEDUUID","SHOWNSUMMARY","SHOWINWIDGET"
    };
    public static String AUTHORITY = "nax.naxan.naxReader.messages";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private MessagesDbHelper database;

    /**
     * Selection is not SQL here. When it is null, the call deletes every row of the widget, or a
     * single row by _id if the URI has a message segment; the widget id is not checked in that
     * case. Otherwise selection is a feed key matched against REALFEEDURL and then FEEDUUID, and
     * the two deleted counts are added together.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int appWidgetId = getAppWidgetId(uri);
        String messageId = getMessageId(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        if (selection == null)
        {
            if (messageId == null)
                return db.delete("messages", "APPWIDGETID = " + appWidgetId, null);
            else
                return db.delete("messages", "_id = " + DatabaseUtils.sqlEscapeString(messageId), null);
        } else
        {
            int count = db.delete("messages", "APPWIDGETID = ? AND REALFEEDURL = " + DatabaseUtils.sqlEscapeString(selection), new String[] {Integer.toString(appWidgetId)});
            return count + db.delete("messages", "APPWIDGETID = ? AND FEEDUUID = " + DatabaseUtils.sqlEscapeString(selection), new String[] {Integer.toString(appWidgetId)});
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
        // The last path segment must be numeric, or parseInt throws; it is echoed into the
        // returned URI as the widget id.
        int widgetId = Integer.parseInt(uri.getLastPathSegment());
        SQLiteDatabase db = database.getWritableDatabase();
        // The "CONTENT" null-column hack lets an empty ContentValues still insert a row;
        // SQLiteDatabase.insert returns -1 on failure, which falls into the exception branch.
        long id = db.insert("messages", "CONTENT", values);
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

    @Override
    public boolean onCreate()
    {
        database = new MessagesDbHelper(getContext());
        return true;
    }

    /**
     * Returns -1 when the URI has no path segment or the first one is not an integer; queries then
     * filter on APPWIDGETID = -1.
     */
    private static int getAppWidgetId(Uri uri)
    {
        List segments = uri.getPathSegments();
        int widgetId = -1;
        try
        {
            widgetId = Integer.parseInt((String)segments.get(0));
        }
        catch (Exception ex) {}
        return widgetId;
    }

    /**
     * Returns the second path segment or null; for example, ".../7/42" gives "42" and ".../7"
     * gives null.
     */
    private static String getMessageId(Uri uri)
    {
        List segments = uri.getPathSegments();
        String messageId = null;
        try
        {
            if (segments.size() > 1)
            messageId = (String)segments.get(1);
        }
        catch (Exception ex) {}
        return messageId;
    }

    public static Uri buildUri(int appWidgetId, String messageId)
    {
        Uri uri = CONTENT_URI;
        if (appWidgetId >= 0)
        {
            uri = Uri.withAppendedPath(CONTENT_URI, Integer.toString(appWidgetId));
            if (messageId != null)
            uri = Uri.withAppendedPath(uri, messageId);
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int appWidgetId = getAppWidgetId(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("messages");
        String orderBy;
        // Only INSERT_ORDER changes the ordering; any other value, including null, sorts newest
        // first by INTERNALDATE.
        if (sortOrder != null && sortOrder.equals(SortOrder.INSERT_ORDER.toString()))
        {
            orderBy = "rowid asc";
        } else {
            if (sortOrder != null && sortOrder.equals(SortOrder.DATE_ORDER.toString()))
            {
                // date order is the default
            }
            orderBy = "INTERNALDATE desc";
        }
        SQLiteDatabase db = database.getReadableDatabase();
        String limit = null;
        // Selection is a row offset, not a WHERE clause. "3" becomes LIMIT "3, 1", meaning skip
        // three rows and return one. Text that is not numeric throws NumberFormatException.
        if (!TextUtils.isEmpty(selection))
        limit = (new StringBuilder(Integer.toString(Integer.parseInt(selection)))).append(", 1").toString();
        String where = "APPWIDGETID = " + appWidgetId;
        // selectionArgs are positional filters that are skipped when null: [0] FEEDCATEGORY unless
        // it is "GR Sub", [1] VISIBLE, [2] REALFEEDURL, [3] GOOGLESOURCETITLE, [4] FEEDUUID, [5]
        // SHOWINWIDGET. Indexes [1] and [5] must parse as long numbers.
        if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0] != null && !selectionArgs[0].equals("GR Sub"))
        where = (new StringBuilder(String.valueOf(where))).append(" AND ").append("FEEDCATEGORY").append(" = ").append(DatabaseUtils.sqlEscapeString(selectionArgs[0])).toString();
        if (selectionArgs != null && selectionArgs.length > 1 && selectionArgs[1] != null)
        where = (new StringBuilder(String.valueOf(where))).append(" AND ").append("VISIBLE").append(" = ").append(Long.parseLong(selectionArgs[1].trim())).toString();
        if (selectionArgs != null && selectionArgs.length > 2 && selectionArgs[2] != null)
        where = (new StringBuilder(String.valueOf(where))).append(" AND ").append("REALFEEDURL").append(" = ").append(DatabaseUtils.sqlEscapeString(selectionArgs[2])).toString();
        if (selectionArgs != null && selectionArgs.length > 3 && selectionArgs[3] != null)
        where = (new StringBuilder(String.valueOf(where))).append(" AND ").append("GOOGLESOURCETITLE").append(" = ").append(DatabaseUtils.sqlEscapeString(selectionArgs[3])).toString();
        if (selectionArgs != null && selectionArgs.length > 4 && selectionArgs[4] != null)
        where = (new StringBuilder(String.valueOf(where))).append(" AND ").append("FEEDUUID").append(" = ").append(DatabaseUtils.sqlEscapeString(selectionArgs[4])).toString();
        if (selectionArgs != null && selectionArgs.length > 5 && selectionArgs[5] != null)
        where = (new StringBuilder(String.valueOf(where))).append(" AND ").append("SHOWINWIDGET").append(" = ").append(Long.parseLong(selectionArgs[5].trim())).toString();
        Cursor cursor = qb.query(db, projection, where, null, null, null, orderBy, limit);
        // Registers the cursor for change notifications on the caller's URI, so notifyChange on
        // that URI refreshes it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Any selection other than "SETCATFILTER" updates one row, found by the quoted message
        // segment of the URI.
        if (selection == null || !selection.equals("SETCATFILTER"))
        {
            String messageId = getMessageId(uri);
            SQLiteDatabase db = database.getWritableDatabase();
            int result = db.update("messages", values, "_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(messageId)), null);
            return result;
        }
        else
        {
            // For SETCATFILTER, selectionArgs[0] names the filter mode and [1] its value, so the
            // array needs at least two entries. An unknown mode or a null value leaves no extra
            // filter, so every visible row of the widget is shown.
            SQLiteDatabase db = database.getWritableDatabase();
            String SHOW_FILTER_WHERE = null;
            if (selectionArgs[1] != null)
            {
                if (selectionArgs[0].equals("FILTER_SETSHOWN_FEEDCATEGORY"))
                    SHOW_FILTER_WHERE = "FEEDCATEGORY LIKE " + DatabaseUtils.sqlEscapeString(selectionArgs[1]);
                else if (selectionArgs[0].equals("FILTER_SETSHOWN_GOOGLESOURCETITLE"))
                    SHOW_FILTER_WHERE = "GOOGLESOURCETITLE LIKE " + DatabaseUtils.sqlEscapeString(selectionArgs[1]);
                else if (selectionArgs[0].equals("FILTER_SETSHOWN_UNREADMSGSONLY"))
                    SHOW_FILTER_WHERE = "READ = 0";
            }
            // The first pass hides all of the widget's rows and the second shows the visible rows
            // that match the filter; this order makes the filter replace the previous selection.
            // The value is used as a LIKE pattern, so % and _ act as wildcards.
            db.execSQL("UPDATE messages SET SHOWINWIDGET = 0 WHERE NOT SHOWINWIDGET = 0 AND APPWIDGETID = " + getAppWidgetId(uri));
            db.execSQL("UPDATE messages SET SHOWINWIDGET = 1 WHERE NOT SHOWINWIDGET = 1 AND VISIBLE = 1 AND APPWIDGETID = " + getAppWidgetId(uri) + ((SHOW_FILTER_WHERE == null) ? "" : " AND " + SHOW_FILTER_WHERE));
            return -1;
        }
    }
}
