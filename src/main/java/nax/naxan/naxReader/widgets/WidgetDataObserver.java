package nax.naxan.naxReader.widgets;

import android.appwidget.AppWidgetManager;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

import nax.naxan.naxReader.R;

/**
 * Notifies the registered widgets when their data changes
 *
 */
final class WidgetDataObserver extends ContentObserver {

	/**
	 * Holds Integer widget ids; the receiver adds each id only once.
	 */
	ArrayList widgetIds = new ArrayList();
	private AppWidgetManager appWidgetManager;

	WidgetDataObserver(AppWidgetManager appWidgetManager, Handler h) {
		super(h);
		this.appWidgetManager=appWidgetManager;
	}

	@Override
	public final void onChange(boolean selfChange) {

		// notify widget manager 
		Iterator it = widgetIds.iterator();
		while ( it.hasNext() ) {
			int appWidgetId = (Integer)it.next();
			// Trigger listview to fetch fresh data
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.hcList);
		}

	}
}
