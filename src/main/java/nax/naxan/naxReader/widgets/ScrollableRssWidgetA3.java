/*
 * Receives the widget's broadcasts and handles them once per widget id. onReceive resolves the ids
 * from the intent extras, then a single loop dispatches each one by action. Deletion and disabling
 * run cleanup, while update and ready actions restyle the widget through WidgetStyler. Button
 * actions are forwarded to the reader service through WidgetUtils, the configure action opens
 * ConfigurationCentral, and anything else falls back to AppWidgetProvider. On update, A3-mode
 * widgets each get one WidgetDataObserver registered on their content URI and kept in a static
 * map; onDeleted unregisters it. The worker thread, its handler and that map are static, so all
 * instances and subclasses share them.
 */
package nax.naxan.naxReader.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.FeedException;
import nax.naxan.naxReader.logic.MessageDataProvider;
import nax.naxan.naxReader.logic.TodoAction;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.logic.ui.WidgetStyler;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.source.PluginRegistry;

/**
 * Scrollable Adapter implementation on Android
 */
public class ScrollableRssWidgetA3 extends AppWidgetProvider {

	/**
	 * Static and started by the first constructor call only, so all provider instances share one
	 * worker thread.
	 */
	private static HandlerThread workerThread;
	/**
	 * Bound to workerThread's Looper and handed to each WidgetDataObserver, so onChange runs on
	 * that thread and not the main thread.
	 */
	private static Handler workerHandler;

	// UI Events
	public  static  String ACTION_CONFIGURE      = "nax.naxan.naxReader.ActionReceiverConfigure";
	public  static  String ACTION_REFRESH        = "nax.naxan.naxReader.ActionReceiverRefresh";
	public  static  String ACTION_UP    		 = "nax.naxan.naxReader.ActionReceiverUp";
	public  static  String ACTION_FILTER_CATEGORY= "nax.naxan.naxReader.ActionFilterCategory";
	public  static  String EXTRA_OFFSET		 	 = "nax.naxan.naxReader.EXTRA_OFFSET";
	public  static  String ACTION_DOWN  		 = "nax.naxan.naxReader.ActionReceiverDown";

	/**
	 * Holds one observer per widget id, added on the first ACTION_APPWIDGET_UPDATE of an A3-mode
	 * widget and removed in onDeleted. Being static, it lasts across provider instances.
	 */
	private static HashMap<Integer,WidgetDataObserver> observers = new HashMap<Integer, WidgetDataObserver>();

	/**
	 * A provider instance is created per broadcast, so only the first one starts the worker
	 * thread.
	 */
	public ScrollableRssWidgetA3() {
		if (workerThread == null) {
			workerThread = new HandlerThread("ScrollableRssWidgetA3-worker");
			workerThread.start();
			// getLooper waits until the started thread has created its Looper, so the handler is
			// usable from here on.
			workerHandler = new Handler(workerThread.getLooper());
		}
	}

	@Override
	public void onDeleted(Context pContext, int[] pAppWidgetIds) {
		// For each deleted id, this cancels the scheduled refresh (interval -1), stops service
		// work, deletes the widget's files and unregisters its observer.
		final int n = pAppWidgetIds.length;
		for (int i = 0; i < n; i++) {
			int widgetId = pAppWidgetIds[i];

			// unschedule updates
			WidgetUtils.scheduleWidgetUpdate(pContext.getApplicationContext(), widgetId , -1, false);
			WidgetUtils.sendServiceAction(pContext.getApplicationContext(), widgetId, TodoAction.TODO_ACTION_STOPWORK.toString(), "onDeleted - Stopping Work");
			
			// clean up files of this widget
			WidgetUtils.deleteFilesWithId(WidgetUtils.getAppDataDir(), widgetId);
			WidgetDataObserver observer = observers.remove(widgetId);
			// remove returns null for a widget that never got an observer, such as one not in A3
			// mode, so unregistering happens only when one existed.
			if (observer != null) pContext.getContentResolver().unregisterContentObserver(observer);
			
			try {
				// A missing config only prints the stack trace; the loop goes on with the next id.
				ConfiguratorWidget tCfg = ConfiguratorWidget.load(pContext, widgetId);
				List<Feed> feeds = tCfg.feeds;
				for (Feed f : feeds) {
					PluginRegistry.getInstance(pContext).findPlugin(f);
				}

			} catch (FeedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisabled(Context pContext) {
		// stop ReaderService when no widgets active any more
		WidgetUtils.stopReaderService(pContext.getApplicationContext());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The extras may hold either an id array or a single id; with no extras (as the system
		// sends APPWIDGET_DISABLED) the loop below runs once with INVALID_APPWIDGET_ID.
		Log.d("onReceive_Start", "------------------" + action+" scheme: "+intent.getScheme());
		/*
		 * must check extra, there may be none
		 */
		int[] widgetIds = new int[] { AppWidgetManager.INVALID_APPWIDGET_ID };
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			// Falls back to the single EXTRA_APPWIDGET_ID when the array is absent or empty, so an
			// intent carrying only id 7 gives {7}. With neither extra, getInt yields 0, which
			// equals INVALID_APPWIDGET_ID.
			widgetIds=extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if (widgetIds==null || widgetIds.length==0) {
				widgetIds = new int[] { extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) };
			}
		}
		for (int widgetId : widgetIds) {
			Log.d("onReceive_Start", "------------------" + action +" -- "+widgetId+" Ids#: "+widgetIds.length);
		}

		// The action is the same on every pass, so each id takes the same branch, and an unmatched
		// action reaches super.onReceive once per id.
		for (int widgetId : widgetIds) {

			if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action) && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(context.getApplicationContext(),new int[]{widgetId});
			} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
				onDisabled(context.getApplicationContext());
			} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_READY")) {
				// cfg stays null when loading fails, and the styler is still created and pushed
				// with it.
				ConfiguratorWidget cfg = null;
				try {
					cfg = ConfiguratorWidget.load(context.getApplicationContext(), widgetId);
				} catch (FeedException e) {
					Log.d("onReceive_Start", "----NO CONFIG "+widgetId+" NO LOADING-----------------" + action);
				}
				// setup actions with homescreen first
				WidgetStyler ws = WidgetStyler.create(widgetId, context, cfg, true, null, null);
				ws.pushUpdate();
			} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_FINISH")) {
				// nothing to do on finish
			} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_ITEM_CLICK")) {
				handleItemClick(context.getApplicationContext().getApplicationContext(), intent);
			} else if (TextUtils.equals(action, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

				try {
					ConfiguratorWidget tCfg = ConfiguratorWidget.load(context.getApplicationContext(), widgetId);
					if (tCfg.wmode==PageFormat.A3) {
						ContentResolver cr = context.getContentResolver();
						AppWidgetManager manager = AppWidgetManager.getInstance(context);

						// Checked first without the lock, then checked again inside
						// synchronized(observers) before one observer is created and registered
						// for this id.
						WidgetDataObserver observer = observers.get(widgetId);
						if(observer==null){
							synchronized(observers){
								if(observers.get(widgetId)==null){
									observer = new WidgetDataObserver(manager, workerHandler);

									if(!observer.widgetIds.contains(widgetId)){
										observer.widgetIds.add(widgetId);
									}
									observers.put(widgetId, observer);

									Log.i("HC-Debug", "registerContentObserver "+Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(widgetId)).toString());

									// Registered once, when the widget's observer is made, with the
									// per-widget URI; changes to child URIs also notify.
									cr.registerContentObserver(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(widgetId)), true, observer );
								}
							}
						}
					}
				} catch (FeedException e) {
					Log.e("HC-Debugs","NoConfiguratorForWidgetException on ACTION_APPWIDGET_UPDATE");
				}

				Log.d("onReceive_Start", "----DOING UPDATE-----------------" + action+" for "+intent.getScheme()+" -- "+widgetId);
				// The config is loaded again for styling. If that fails, continue skips the push,
				// the service update and the scheduling for this id only.
				ConfiguratorWidget cfg = null;
				try {
					cfg = ConfiguratorWidget.load(context.getApplicationContext(), widgetId);
				} catch (FeedException e) {
					Log.d("onReceive_Start", "----NO CONFIG "+widgetId+" NO LOADING-----------------" + action);
					// rest of onUpdate not needed
					continue;
				}

				// setup actions with homescreen first
				WidgetStyler ws = WidgetStyler.create(widgetId, context, cfg, true, null, null);
				ws.pushUpdate();
				Log.d("onReceive_Start", "----INIT RELOADING-----------------" + action+" for "+widgetId);
				// now ... give it some fresh data!
				WidgetUtils.sendServiceAction(context.getApplicationContext(), widgetId, TodoAction.TODO_ACTION_UPDATEWIDGET.toString(), "onReceive: ACTION_APPWIDGET_UPDATE");

				// schedule WORK refresh
				WidgetUtils.scheduleWidgetUpdate(context,widgetId,cfg.refreshIntervall,false);

			} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")) {// click on image etc.
				handleItemClick(context.getApplicationContext(), intent);

			} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ERROR_SCROLL_CURSOR")) {
				Log.d("naxRssReader", ""+intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ERROR_MESSAGE"));
			} else if (intent.getAction().equals(ACTION_REFRESH)  && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {// clicked refresh button
				WidgetUtils.sendServiceAction(context,widgetId, TodoAction.TODO_ACTION_UPDATEWIDGET.toString(), "onReceive: ACTION_APPWIDGET_REFRESH");
			}else if (intent.getAction().equals(ACTION_CONFIGURE)  && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {// clicked config button
				// start widget manager
				Intent cfgCtr = new Intent(context.getApplicationContext(), ConfigurationCentral.class);
				cfgCtr.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  widgetId);
				cfgCtr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cfgCtr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.getApplicationContext().startActivity(cfgCtr);
			}else if (intent.getAction().equals(ACTION_UP)  && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {// clicked up button
				WidgetUtils.sendServiceAction(context.getApplicationContext(), widgetId, TodoAction.TODO_ACTION_SCROLLDOWN.toString(), "onReceive: TODO_ACTION_SCROLLDOWN");
			}else if (intent.getAction().equals(ACTION_DOWN)  && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {// clicked down button
				WidgetUtils.sendServiceAction(context.getApplicationContext(), widgetId, TodoAction.TODO_ACTION_SCROLLUP.toString(), "onReceive: TODO_ACTION_SCROLLUP");
			}else if (intent.getAction().equals(ACTION_FILTER_CATEGORY)  && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {// TODO_ACTION_FILTER_CATEGORY
				// set filter, then update
				int idx = extras.getInt(EXTRA_OFFSET, 0);
				// extras cannot be null here, because a valid id only comes from extras while the
				// default array holds INVALID_APPWIDGET_ID. The index defaults to 0 when
				// EXTRA_OFFSET is absent.
				WidgetUtils.sendServiceActionWithExtras(context.getApplicationContext(), widgetId, TodoAction.TODO_ACTION_FILTER_CATEGORY.toString(), "onReceive: TODO_ACTION_FILTER_CATEGORY",null,idx);
			}else if (intent.getAction().equals("nax.naxan.naxReader.ACTION_WIDGET_MARKALLASREAD")  && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {// clicked read all button
				WidgetUtils.sendMarkAllAsReadAction(context, widgetId);

			}else{
				super.onReceive(context.getApplicationContext(), intent);
			}
		}
	}//onRecieve


	private static void handleItemClick(Context context, Intent intent) {
		// Serves both the item-click and view-click actions. The position defaults to -1 and the
		// widget id to INVALID_APPWIDGET_ID, and both go unchanged to sendOpenLinkAction.
		int itemPos = intent
				.getIntExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_POS", -1);

		int appWidgetId = intent.getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		WidgetUtils.sendOpenLinkAction(context, appWidgetId, itemPos);
	}


}
