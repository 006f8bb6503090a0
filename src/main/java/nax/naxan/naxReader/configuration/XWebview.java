/*
 * Full-screen in-app browser activity that loads a page URL passed in the intent and shows the
 * entry title, an ad and buttons whose click handlers are separate classes receiving this
 * activity. onCreate wires views and WebView settings once, then every launch intent, first or
 * later, goes through onNewIntent to load the page and ad. TouchLinearLayout reports gestures to
 * onProgress, which posts the hide or show controls runnables on a shared Handler according to
 * menuState. showTitleBar and hideTitleBar slide the title bar with a 200 ms animation, and the
 * result is reset to canceled on every start.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.CacheManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;

import org.jsoup.parser.Parser;

public class XWebview extends Activity implements ProgressListener {
	ProgressBar progressBar;
    int appWidgetId = 0;

    /**
     * Static, so once set the hint is not shown again by any XWebview instance in this process.
     */
    static boolean hasShownLongTouchHint = false;

    private RelativeLayout bottomBar;
    private ImageButton nextButton;
    private AdView adView;
    WebView browserWebView;
    ImageButton backButton;
    ImageButton zoomMinusButton;
    ImageButton zoomPlusButton;
    RelativeLayout titleBar;
    private ImageButton shareLinkButton;
    private ImageButton externalBrowserButton;
    private ImageButton previousButton;
    private ImageButton cancelButton;
    private TextView entryTitle;
    private TouchLinearLayout touchLayout;

	private String startMode = null;

	/**
	 * Intent extra keys read by onNewIntent.
	 */
	private static String EXTRA_SELECTED_FEED_REAL_URL_KEY = "EXTRA_SELECTED_FEED_REAL_URL";
	private static String EXTRA_SELECTED_FEED_URL_KEY = "EXTRA_SELECTED_FEED_URL";
	private static String EXTRA_SELECTED_FEED_TITLE_KEY = "EXTRA_SELECTED_FEED_TITLE";
	private static String EXTRA_SELECTED_FEED_INDEX_KEY = "EXTRA_SELECTED_FEED_INDEX";
	private static String EXTRA_START_MODE_KEY = "EXTRA_START_MODE";
	private static String EXTRA_START_MODE_FINDFEED_KEY = "EXTRA_START_MODE_FINDFEED";
	private static String EXTRA_START_MODE_SHOWFEEDENTRY_KEY = "EXTRA_START_MODE_SHOWFEEDENTRY";
	private static String EXTRA_KEYWORDS_KEY = "EXTRA_KEYWORDS";

	private String keywords = null;

	String selectedFeedRealUrl = null;
	String selectedFeedTitle = null;
	/**
	 * -1 until an intent with extras is read; a missing index extra then yields 0 from getInt.
	 */
	int selectedFeedIndex = -1;
	
    /**
     * Each listener is built during construction with this activity as its reference, before
     * onCreate binds any view.
     */
    private View.OnClickListener externalBrowserListener = new XWebviewExternalBrowserListener(this);
    private View.OnClickListener adClickListener = new XWebviewExternalBrowserNewTabListener(this);
    private View.OnClickListener shareLinkListener = new XWebviewShareListener(this);
    private View.OnClickListener previousListener = new XWebviewPreviousListener(this);
    private View.OnClickListener nextListener = new XWebviewNextListener(this);
    private View.OnClickListener cancelListener = new XWebviewCancelListener(this);
    private View.OnClickListener zoomMinusListener = new XWebviewZoomOutListener(this);
    private View.OnClickListener zoomPlusListener = new XWebviewZoomInListener(this);
    private View.OnClickListener backListener = new XWebviewBackListener(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webv2);

        browserWebView = (WebView) findViewById(R.id.BrowserWebView);
        
        // Disables the WebView cache by calling the static CacheManager.setCacheDisabled found by
        // reflection; if it cannot be found or called, the Throwable is only logged and setup
        // continues.
        try {
            final Method disableCacheMethod = CacheManager.class.getDeclaredMethod("setCacheDisabled", boolean.class);
            disableCacheMethod.setAccessible(true);
            disableCacheMethod.invoke(null, true);
        } catch (final Throwable e) {
            Log.i("myapp", "CacheDisableReflection failed", e);
        }
        
        touchLayout = (TouchLinearLayout) findViewById(R.id.BrowserLinear);
        // Registers this activity so gestures over the layout reach onProgress; it must be set
        // before the first touch event.
        touchLayout.touchListener = this;

        titleBar = (RelativeLayout) findViewById(R.id.TitleBar);
        cancelButton = (ImageButton) findViewById(R.id.BrowserCancelButton);
        entryTitle = (TextView) findViewById(R.id.EntryTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        bottomBar = (RelativeLayout) findViewById(R.id.BottomBar);
        previousButton = (ImageButton) findViewById(R.id.BrowserPrevious);
        backButton = (ImageButton) findViewById(R.id.ButtonBrowserBack);
        shareLinkButton = (ImageButton) findViewById(R.id.ButtonShareLink);
        externalBrowserButton = (ImageButton) findViewById(R.id.ButtonExternalBrowser);
        zoomMinusButton = (ImageButton) findViewById(R.id.ButtonZoomMinus);
        zoomPlusButton = (ImageButton) findViewById(R.id.ButtonZoomPlus);
        nextButton = (ImageButton) findViewById(R.id.BrowserNext);

        adView = (AdView) this.findViewById(R.id.adView);

        browserWebView.setWebChromeClient(new ProgressChromeClient(this));
        browserWebView.getSettings().setBuiltInZoomControls(false);
        browserWebView.getSettings().setSupportZoom(true);
        browserWebView.getSettings().setUseWideViewPort(true);
        browserWebView.getSettings().setJavaScriptEnabled(true);
        browserWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // setPluginState exists only from API level 8, which is what greater than ECLAIR_MR1
        // checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            browserWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        }

        browserWebView.setWebViewClient(new BrowserWebViewClient(this));
        browserWebView.setOnTouchListener(new FocusOnTouchListener(this));

        cancelButton.setOnClickListener(cancelListener);
        externalBrowserButton.setOnClickListener(externalBrowserListener);
        zoomMinusButton.setOnClickListener(zoomMinusListener);
        zoomPlusButton.setOnClickListener(zoomPlusListener);
        backButton.setOnClickListener(backListener);
        shareLinkButton.setOnClickListener(shareLinkListener);

        // The previous/next pair is wired only if previousButton exists in the inflated layout,
        // and nextButton is then expected in the same layout.
        if (previousButton != null) {
            previousButton.setOnClickListener(previousListener);
            nextButton.setOnClickListener(nextListener);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Routes the launching intent through the same path as later intents, so all per-page
        // setup lives in onNewIntent.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        final Bundle extras = intent.getExtras();

        AnalyticsTracker.startTracker("UA-XXXXXXXX-X", this);
        AnalyticsTracker.trackPageView("XWebview");
        // Each new intent runs showMenuTask at once on the activity's handler.
        handler.postDelayed(showMenuTask, 0);
        String url = null;

        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            url = extras.getString(EXTRA_SELECTED_FEED_URL_KEY);
            if (url != null && !url.equals("")) {
                if (!url.startsWith("http") && !url.startsWith("file://")) {
                    url = "http://" + url;
                }
            }

            this.selectedFeedRealUrl = extras.getString(EXTRA_SELECTED_FEED_REAL_URL_KEY);
            this.selectedFeedTitle = extras.getString(EXTRA_SELECTED_FEED_TITLE_KEY);
            this.selectedFeedIndex = extras.getInt(EXTRA_SELECTED_FEED_INDEX_KEY);
            this.startMode = extras.getString(EXTRA_START_MODE_KEY);
            this.keywords = extras.getString(EXTRA_KEYWORDS_KEY);
        }

        // INVALID_APPWIDGET_ID is 0, which is also the field's initial value, so an intent without
        // extras and no earlier id leads to finish().
        if (this.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // Stops any page still loading from a previous intent before loading the new URL.
        browserWebView.stopLoading();
        browserWebView.loadUrl(url);

        setTitle(url);
        // jsoup parses the title as HTML and keeps only its text, so markup is dropped and
        // entities decoded, e.g. "A &amp; <b>B</b>" shows as "A & B".
        entryTitle.setText(Parser.parse(selectedFeedTitle, "").text());

        final AdRequest adRequest = new AdRequest();

        if (keywords != null) {
            // Keywords are pipe-separated; "news|sport|news" becomes the set {news, sport}.
            adRequest.setKeywords(new HashSet<String>(Arrays.asList(keywords.split("\\|"))));
        }

        // Evaluated right after loadUrl, so it reflects the WebView history as it stands at that
        // moment.
        backButton.setVisibility(browserWebView.canGoBack() ? View.VISIBLE
                : View.INVISIBLE);

        adView.loadAd(adRequest);
        adView.setOnClickListener(adClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
  		// Reset on every start so the caller gets RESULT_CANCELED unless something sets another
  		// result afterwards.
  		setResult(RESULT_CANCELED);
    }
      
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackEvent("XWebview", "Button", "Back", 0);
        // Back leaves the activity instead of navigating the WebView history; loading is stopped
        // first.
        browserWebView.stopLoading();
        finish();
    }

    static void showTitleBar(XWebview webview) {
        // Starts one bar height above its place and slides down; fill is off so the view returns
        // to its layout position when the animation ends, and XWebviewAnimationListener receives
        // VISIBLE and -1 for the visibility handling.
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -webview.titleBar.getHeight(), 0.0F);
        animation.setDuration(200L);
        animation.setFillEnabled(false);
        animation.setFillAfter(false);
        animation.setAnimationListener(new XWebviewAnimationListener(webview, webview.titleBar, View.VISIBLE, -1));
        webview.titleBar.startAnimation(animation);
    }

    // the long-touch hint is shown only the first time the bar is hidden
    static void hideTitleBar(XWebview webview) {
        if (!hasShownLongTouchHint) {
            Toast.makeText(webview,
                    webview.getResources().getString(R.string.longTouchForShowHideMenu), Toast.LENGTH_LONG).show();
            hasShownLongTouchHint = true;
        }
        // Mirror of showTitleBar: slides up by one bar height, passing -1 and GONE to the
        // listener.
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -webview.titleBar.getHeight());
        animation.setDuration(200L);
        animation.setFillEnabled(false);
        animation.setFillAfter(false);
        animation.setAnimationListener(new XWebviewAnimationListener(webview, webview.titleBar, -1, View.GONE));
        webview.titleBar.startAnimation(animation);
    }

    //touch handling

    //autohide menu
    private Handler handler = new Handler();

    private Runnable hideMenuTask = new HideControlsRunnable(this);
    private Runnable showMenuTask = new ShowControlsRunnable(this);
    /**
     * Read by onProgress as 1 or 0 to choose between posting hideMenuTask and showMenuTask.
     */
    int menuState = 1;

    /**
     * Shortest move duration above 300 ms seen in the current gesture; the large value is the
     * reset mark set again on each down event.
     */
    private long shortestTouch = 100000000;

    @Override
    public final void onProgress(final long duration, final double distance) {
        // Move events count only after 300 ms; durations grow during a gesture, so only the first
        // qualifying move lowers shortestTouch, giving at most one post per gesture. Trace: down
        // resets it, a move at 350 ms sets it to 350 and posts, a move at 420 ms does nothing.
        if (duration > 300) {
            boolean shortened = false;
            if (duration < shortestTouch) {
                shortestTouch = duration;
                shortened = true;
            }
            if (shortened && menuState == 1) {
                // removeCallbacks first so a task still pending is not queued a second time.
                handler.removeCallbacks(hideMenuTask);
                handler.postDelayed(hideMenuTask, 0);
            } else if (shortened && menuState == 0 && distance < 50) {
                handler.removeCallbacks(showMenuTask);
                handler.postDelayed(showMenuTask, 0);
            }
        }

        // -1 comes from the down event and starts a new gesture.
        if (duration == -1) {
            shortestTouch = 100000000;
        }
    }
}
