package nax.naxan.naxReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nax.naxan.naxReader.logic.naxRssReaderService;
import nax.naxan.naxReader.source.PluginRegistry;
import nax.naxan.naxReader.widgets.MessageWidgetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen's and the system's side of the app under Robolectric: places widgets, runs the
 * app's service for the intents it starts, fires its alarms, serves feeds on this machine and reads
 * the rows a widget shows.
 */
public final class WidgetHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<naxRssReaderService> service;
    /**
     * Server and feed map are static, so every WidgetHost in the JVM shares them; serving a name
     * again replaces the earlier body.
     */
    private static HttpServer feedServer;
    private static final Map<String, byte[]> feeds = new HashMap<String, byte[]>();

    public WidgetHost() {
        // The registry keeps the plugins of the first context it saw; each test has a new one.
        setStatic(PluginRegistry.class, "instance", null);
    }

    /**
     * Reaches private static fields; any reflection failure becomes an unchecked exception so
     * callers need no throws clause.
     */
    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Serves the text at http://localhost:port/name and returns that address. */
    public static String serve(String name, String body) {
        return serve(name, body.getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized String serve(String name, byte[] body) {
        try {
            if (feedServer == null) {
                feedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                feedServer.createContext("/", exchange -> {
                    // The path without its leading slash is the key; unknown names get 404, and -1
                    // means no body is sent.
                    byte[] data = feeds.get(exchange.getRequestURI().getPath().substring(1));
                    exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
                    if (data != null) exchange.getResponseBody().write(data);
                    exchange.close();
                });
                feedServer.start();
            }
            feeds.put(name, body);
            return "http://localhost:" + feedServer.getAddress().getPort() + "/" + name;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A feed address as given: http(s) as it is, a file served from this machine. */
    public static String feedAddress(String urlOrFile) throws Exception {
        // Any string starting with "http" is taken as an address, https included; anything else is
        // read as a UTF-8 file and served under its file name.
        if (urlOrFile.startsWith("http")) return urlOrFile;
        File f = new File(urlOrFile);
        return serve(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    public int place(Class<? extends AppWidgetProvider> provider) {
        // Every placed widget starts with the main_a3_standard layout; the return value is the new
        // widget id.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, R.layout.main_a3_standard);
    }

    /** Sends a broadcast to the widget's provider, as the home screen or the widget's buttons do. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        settle();
    }

    /** Fires every alarm that is due now, as AlarmManager would. */
    public void fireDueAlarms() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms due by the current elapsed realtime fire; nothing here removes a fired
            // alarm, so it fires again on every later call.
            if (alarm.getTriggerAtMs() <= android.os.SystemClock.elapsedRealtime()) deliver(shadowOf(alarm.operation).getSavedIntent());
        }
        settle();
    }

    /**
     * Hands a broadcast to each manifest receiver whose filter matches it, data scheme included
     * (Robolectric's own delivery to manifest receivers matches actions only).
     */
    public void deliver(Intent intent) throws Exception {
        // Each match gets a fresh receiver instance, as the system does, which needs a public
        // no-argument constructor.
        for (android.content.pm.ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /**
     * Runs the app until it is quiet: started services get their intents, stopped ones are
     * destroyed, the main looper runs, and the app's worker threads finish what they took.
     */
    public void settle() {
        int quiet = 0;
        // Stops after three quiet rounds in a row, or after 600 rounds (about 24 s of sleeps);
        // each round handles at most one started or stopped service intent.
        for (int round = 0; round < 600 && quiet < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both queues are popped every round; started intents for other components are taken
            // and dropped.
            Intent started = shadowOf(app).getNextStartedService();
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (started != null && started.getComponent().getClassName().equals(naxRssReaderService.class.getName())) {
                // One instance is created and reused for later starts until a stop destroys it, as
                // the system keeps a running service.
                if (service == null) service = Robolectric.buildService(naxRssReaderService.class, started).create();
                // The round number serves as startId, so ids are distinct only within one settle
                // call.
                service.withIntent(started).startCommand(0, round);
                quiet = 0;
            } else if (stopped != null && service != null) {
                service.destroy();
                service = null;
                quiet = 0;
            } else if (workersBusy()) {
                quiet = 0;
            } else {
                quiet++;
            }
            // Sleeping gives the app's worker threads time to run between rounds.
            try { Thread.sleep(40); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // App threads are recognised by a Thread subclass in the app's package; WAITING counts
            // as idle, while TIMED_WAITING and BLOCKED count as busy.
            if (t.isAlive() && t.getClass().getName().startsWith("nax.naxan.naxReader")
                    && t.getState() != Thread.State.WAITING) return true;
        }
        return false;
    }

    /** Stops the service as the system does when the app goes away. */
    public void shutdown() {
        if (service != null) service.destroy();
        service = null;
    }

    /** The titles of the rows the A3 widget's list shows, from the app's own RemoteViewsService. */
    public List<String> rows(int widgetId) {
        List<String> titles = new ArrayList<String>();
        for (View row : rowViews(widgetId)) titles.add(((TextView) row.findViewById(R.id.rssCaption)).getText().toString());
        return titles;
    }

    public List<View> rowViews(int widgetId) {
        List<View> rows = new ArrayList<View>();
        // Each row is inflated into a throwaway parent so its views can be read.
        for (RemoteViews rv : rowRemoteViews(widgetId)) rows.add(rv.apply(app, new FrameLayout(app)));
        return rows;
    }

    /** The RemoteViews of the A3 list's rows, from the app's own RemoteViewsService. */
    public List<RemoteViews> rowRemoteViews(int widgetId) {
        Intent bind = new Intent(app, MessageWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // A new service and factory on every call, so the rows reflect the stored data at call
        // time.
        final RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(MessageWidgetService.class, bind).create().get().onGetViewFactory(bind);
        // The launcher calls the factory on a binder thread, which has no looper.
        final List<RemoteViews> remote = new ArrayList<RemoteViews>();
        Thread binder = new Thread(() -> {
            factory.onCreate();
            // onDataSetChanged is where the factory loads its rows; it must run before getCount.
            factory.onDataSetChanged();
            for (int i = 0; i < factory.getCount(); i++) remote.add(factory.getViewAt(i));
            factory.onDestroy();
        });
        binder.start();
        // Joining makes the list complete before it is returned, and no other thread touches it
        // afterwards.
        try { binder.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        return remote;
    }

    /** The widget's own view, as the home screen shows it. */
    public View widgetView(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /** Texts of the TextViews with this id under the view, in order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<String>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // Hidden TextViews are skipped, so texts of views set GONE or INVISIBLE do not appear.
        if (v.getId() == id && v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    // ---- a person's hands on the app's screens ----

    public static AlertDialog dialog() {
        // Idling first lets a dialog posted by the last click show before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void chooseItem(AlertDialog dialog, String label) {
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Taps an edit-text row, types the text into its dialog and presses OK. */
    public static void type(View row, String text) {
        row.performClick();
        AlertDialog d = dialog();
        // Expects the dialog's view to hold the EditText as its first child.
        EditText edit = (EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        edit.setText(text);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one started for a result, and returns its controller. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Peeks, so the request stays queued for returnResult.
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** Hands the finished activity's result back to the one that started it. */
    public static void returnResult(Activity from, Activity finished) {
        // Takes the request off the queue; a second call with no new request finds nothing.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(req.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- waiting for the app's AsyncTasks ----

    /** Runs the main looper until the app's AsyncTasks have run and their results were handed on. */
    public static void finishTasks() {
        waitFor(() -> true);
    }

    /** Runs the main looper until the condition holds and no AsyncTask is at work; fails after 30 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // 1500 rounds of 20 ms give the 30 s limit; three quiet rounds in a row end the wait
        // early.
        for (int round = 0, quiet = 0; round < 1500 && quiet < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A round is quiet only if the condition holds and the AsyncTask pool has no active
            // task and nothing queued.
            quiet = condition.getAsBoolean() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    // ---- added for the settings screens (issue 4) ----

    /** Presses a dialog button as a person can: only one that shows with a word on it. */
    public static void answer(AlertDialog dialog, int which) {
        android.widget.Button button = dialog.getButton(which);
        // A hidden or blank button fails the test instead of being clicked.
        if (button == null || button.getVisibility() != View.VISIBLE || button.getText().length() == 0) {
            throw new AssertionError("dialog has no button " + which + " to press");
        }
        press(dialog, which);
    }

    // ---- more of the host's side: a launcher's tap on a list row ----

    /**
     * Taps the row at this position as a launcher does: the list's template PendingIntent goes
     * out filled in with the fill-in intent the row (a collection child) carries.
     */
    public void tapRow(int widgetId, int position) throws Exception {
        RemoteViews row = rowRemoteViews(widgetId).get(position);
        View list = widgetView(widgetId).findViewById(R.id.hcList);
        // The collection-child flag makes apply attach the fill-in response as a tag, which
        // withFillIn then looks for.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View item = withFillIn(row.apply(app, (ViewGroup) list));
        // Copied so fillIn changes a new intent, not the one saved in the template PendingIntent.
        Intent click = new Intent(shadowOf((android.app.PendingIntent) list.getTag()).getSavedIntent());
        // With flags 0, fillIn only sets fields that are empty in the template.
        click.fillIn(((RemoteViews.RemoteResponse) item.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(item).first, 0);
        deliver(click);
        settle();
    }

    private static View withFillIn(View v) {
        if (v.getTag(com.android.internal.R.id.fillInIntent) != null) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withFillIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    // ---- issue 3 (widget jobs): bytes with a content type, and what a launcher reads from RemoteViews ----

    /** Serves the bytes at http://localhost:port/name with this content type and returns that address. */
    public static synchronized String serve(String name, byte[] body, String contentType) {
        // The plain serve call starts the server and registers the name; the more specific context
        // added next then answers that path.
        String address = serve(name, "");
        // removeContext throws when the path has no context yet, as on first use, which is
        // ignored.
        try { feedServer.removeContext("/" + name); } catch (IllegalArgumentException none) { }
        feedServer.createContext("/" + name, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return address;
    }

    /** The RemoteViews the home screen last got for the widget. */
    public RemoteViews lastViews(int widgetId) {
        // Reads the shadow's private fields by name, so renaming them inside Robolectric breaks
        // this.
        Object info = ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos")).get(widgetId);
        return org.robolectric.util.ReflectionHelpers.getField(info, "lastRemoteViews");
    }

    /**
     * A field of the action the RemoteViews hold for this view id and kind, as a launcher applies
     * it: e.g. ("SetPendingIntentTemplate", "mPendingIntentTemplate") or ("SetOnClickResponse",
     * "mResponse.mFillIntent"); null when there is none.
     */
    public static Object action(RemoteViews views, int viewId, String kind, String field) {
        for (Object a : (List<?>) org.robolectric.util.ReflectionHelpers.getField(views, "mActions")) {
            // The first action whose class simple name and view id both match wins; field is a
            // dot-separated path of private fields.
            if (a.getClass().getSimpleName().equals(kind) && (Integer) org.robolectric.util.ReflectionHelpers.getField(a, "mViewId") == viewId) {
                Object value = a;
                for (String f : field.split("\\.")) value = org.robolectric.util.ReflectionHelpers.getField(value, f);
                return value;
            }
        }
        return null;
    }
}
