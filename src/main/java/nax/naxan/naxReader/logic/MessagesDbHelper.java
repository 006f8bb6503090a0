/*
 * Opens the app's SQLite message store, creating the single messages table on a fresh install and
 * adding columns in steps when an older schema is found. SQLiteOpenHelper calls onCreate or
 * onUpgrade on first open. onUpgrade checks the old version against each threshold in turn, so a
 * database several versions behind runs every later branch in order. The last step asks each
 * installed widget of the four provider classes to refilter its categories, using the context kept
 * from the constructor.
 */
package nax.naxan.naxReader.logic;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import nax.naxan.naxReader.widgets.ScrollableRssWidget;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetA3;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetL;
import nax.naxan.naxReader.widgets.ScrollableRssWidgetS;

final class MessagesDbHelper extends SQLiteOpenHelper {
	/**
	 * Version 9 must match the newest onUpgrade branch. Raising it makes the helper call onUpgrade
	 * with the stored version, and any column added to onCreate also needs a new branch there.
	 */
	MessagesDbHelper(Context context) {
        super(context, "atomarss.db", null, 9);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // IF NOT EXISTS lets this run against a file that already holds the table without
            // failing. The column list already includes every column the upgrade branches add, so
            // a fresh install needs none of them.
            db.execSQL("CREATE TABLE IF NOT EXISTS messages ("
            		+ "_id TEXT PRIMARY KEY" + ""
            		+ ",TITLE TEXT" + ""
            		+ ",SUMMARY TEXT" + ""
            		+ ",LINK TEXT" + ""
            		+ ",DATE TEXT" + ""
            		+ ",IMAGELINK TEXT" + ""
            		+ ",CACHEDIMAGEFILE TEXT" + ""
					+ ",CONTENT TEXT" + ""
					+ ",REALFEEDURL TEXT" + ""
					+ ",DISPLAYFEEDSOURCE TEXT" + ""
					+ ",FEEDCATEGORY TEXT" + ""
					+ ",SHOWCONTENT INTEGER" + ""
					+ ",FEEDCOLOR TEXT" + ""
					+ ",FEEDCOLORCOLOR INTEGER" + ""
					+ ",FEEDCOLORALPHA INTEGER" + ""
					+ ",APPWIDGETID INTEGER" + ""
					+ ",VISIBLE INTEGER" + ""
					+ ",LOCALCACHELINK TEXT" + ""
					+ ",INTERNALDATE INTEGER" + ""
					+ ",READ INTEGER" + ""
					+ ",GOOGLESOURCETITLE TEXT" + ""
					+ ",GOOGLEFEEDURL TEXT" + ""
					+ ",GOOGLEMESSAGEID TEXT" + ""
					+ ",READSTORED INTEGER" + ""
					+ ",SHOWNSUMMARY TEXT" + ""
					+ ",FEEDUUID TEXT" + ""
					+ ",SHOWINWIDGET INTEGER" + ""
					+ ");");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only exactly version 3 gets these six columns. The checks below are independent ifs, so
		// a version 3 database then continues through all three later branches.
		if (oldVersion==3) {
            db.beginTransaction();
            try {
            	// SQLite rejects ADD COLUMN for a column that already exists, so each column here
            	// is added by exactly one branch.
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN INTERNALDATE TEXT;");	
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN READ INTEGER;");	
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN GOOGLESOURCETITLE TEXT;");	
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN GOOGLEFEEDURL TEXT;");	
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN GOOGLEMESSAGEID TEXT;");	
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN READSTORED INTEGER;");	
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
		} 
		if (oldVersion<7) {
			// add the SHOWNSUMMARY column
            db.beginTransaction();
            try {
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN SHOWNSUMMARY TEXT;");	
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
		} 
		if (oldVersion<8) {
			// add the FEEDUUID column

            db.beginTransaction();
            try {
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN FEEDUUID TEXT;");	
            	
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
		}
		if (oldVersion<9) {
			// add the SHOWINWIDGET column, then let every widget refilter its categories

            db.beginTransaction();
            try {
            	db.execSQL(
						"ALTER TABLE messages ADD COLUMN SHOWINWIDGET INTEGER;");	
            	
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
        		// Because this sits in the finally block, the widget refresh runs whether or not
        		// the ALTER succeeded, and an exception from execSQL still propagates after it.
        		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        		ArrayList<ComponentName> componentNames = new ArrayList<ComponentName>();

        		componentNames.add(new ComponentName(context, ScrollableRssWidget.class));  
        		componentNames.add(new ComponentName(context, ScrollableRssWidgetS.class));
        		componentNames.add(new ComponentName(context, ScrollableRssWidgetL.class));
        		componentNames.add(new ComponentName(context, ScrollableRssWidgetA3.class));
        		for (ComponentName componentName : componentNames) {
					// A provider with no placed widgets yields no ids, so the inner loop sends
					// nothing for it.
					final int [] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
					for (int appWidgetId : appWidgetIds) {
					   WidgetUtils.sendServiceActionWithExtras(context.getApplicationContext(), appWidgetId, TodoAction.TODO_ACTION_FILTER_CATEGORY.toString(),"onReceive: TODO_ACTION_FILTER_CATEGORY",null,0);
					}
				}

            }
		}
	}
	/**
	 * Kept from the constructor because onUpgrade needs it to look up widgets and send them
	 * actions.
	 */
	private Context context;
}
