package nax.naxan.naxReader.logic;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import nax.naxan.naxReader.configuration.ConfiguratorWidget;

@SuppressWarnings("rawtypes")
public class naxRssReaderService extends Service {
    private WorkerPool scheduler = new WorkerPool();
    private HashMap observers = new HashMap();

    public IBinder onBind(Intent i) {
        return null;
    }
    public int onStartCommand(Intent i, int flags, int startId) {
        handleIntent(i);
        // Not sticky: after the process is killed, the system recreates the service only for
        // pending intents, so a restart does not hand handleIntent a null intent.
        return Service.START_NOT_STICKY;
    }
    public void onStart(Intent i, int startId) {
        handleIntent(i);
    }

    public void onDestroy() {
        Log.d("naxService", "wird zerstört");
        for (WidgetContentObserver observer : (Collection<WidgetContentObserver>) observers.values()) {
            getContentResolver().unregisterContentObserver(observer);
        }
        if (scheduler != null) {
            // Shutdown is requested from every worker before any join, so they wind down in
            // parallel rather than one after another.
            for (UpdateWorker worker : (ArrayList<UpdateWorker>) scheduler.threads) {
                if (worker != null) {
                    worker.shutdown();
                }
            }
            Log.d("requestStop", "warte auf zerstört");
            for (UpdateWorker worker : (ArrayList<UpdateWorker>) scheduler.threads) {
                if (worker != null) {
                    try {
                        worker.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("requestStop", "alles zerstört");
        }

    }
    private void handleIntent(Intent i) {
        int appWidgetId = (int) i.getIntExtra("appWidgetId", 0);
        String action = i.getStringExtra("naxReaderAction");
        String stringInfo = i.getStringExtra("stringInfo");
        int intInfo = i.getIntExtra("intInfo", 0);
        try {
            ConfiguratorWidget config = ConfiguratorWidget.load(this, appWidgetId);
            if (!WidgetUtils.isScrollableWidget(config)) {
                // The check is repeated inside the lock so that two intents for the same widget
                // cannot both register an observer.
                if (!observers.containsKey(appWidgetId)) {
                    synchronized (observers) {
                        if (!observers.containsKey(appWidgetId)) {
                            Log.d("naxService", "Registering non-scrolling Watcher");
                            WidgetContentObserver observer = new WidgetContentObserver(appWidgetId, this);
                            observers.put(appWidgetId, observer);
                            // With descendants enabled, changes to URIs below the widget's message
                            // URI also reach the observer.
                            getContentResolver().registerContentObserver(Uri.withAppendedPath(MessageDataProvider.CONTENT_URI, Integer.toString(appWidgetId)), true, observer);
                        }
                    }
                }
            } else {
                // Switching to a scrolling widget unregisters every observer and drops the map
                // entries, so the checks above register them again for a non-scrolling widget.
                Log.d("naxService", "Un-Registering non-scrolling Watchers");
                for (WidgetContentObserver observer : (Collection<WidgetContentObserver>) observers.values()) {
                    getContentResolver().unregisterContentObserver(observer);
                    Log.d("naxService", "Un-Registering non-scrolling Watcher");
                }
                observers.clear();
            }
            WidgetConfig widgetConfig = new WidgetConfig(appWidgetId, TodoAction.valueOf(action), this.getApplicationContext(), config, stringInfo, intInfo);
            if (TodoAction.valueOf(action) == TodoAction.TODO_ACTION_STOPWORK) {
                // Each worker of the widget that is neither uiOnly nor statusOnly is removed from
                // the pool's thread list; startThread is then called with its flags, and the
                // worker is asked to stop and given up to 1 second to end. A missing widget entry
                // is first created empty, in which case the loop has nothing to do.
                synchronized (scheduler.map) {
                    if (!scheduler.map.containsKey(widgetConfig.widgetId))
                        scheduler.map.put(widgetConfig.widgetId, new ArrayList<UpdateWorker>());
                    for (UpdateWorker worker : (ArrayList<UpdateWorker>) scheduler.map.get(widgetConfig.widgetId)) {
                        if (!worker.uiOnly && !worker.statusOnly) {
                            scheduler.threads.remove(worker);
                            scheduler.startThread(worker.uiOnly, worker.statusOnly, scheduler.map);
                            worker.shutdown();
                            try {
                                worker.join(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                scheduler.dispatch(widgetConfig);
            }
        } catch (FeedException e) {
            // A widget without stored configuration is only logged; no work is dispatched and no
            // observer is registered.
            Log.w("naxService", "No configuration for widget " + appWidgetId + ", " + action + " not done");
        }
    }
}
