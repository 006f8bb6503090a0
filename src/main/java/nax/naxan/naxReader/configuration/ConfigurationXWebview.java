/*
 * Shows a web page inside the activity in one of two modes chosen by intent extras: finding a
 * feed, which uses the confirm button and a JavaScript bridge, or showing a feed entry, which uses
 * bottom buttons and previous/next navigation. onCreate builds the web view, looks up the layout's
 * widgets and attaches listener objects that each hold this activity, then passes the launching
 * intent to onNewIntent. onNewIntent reads the extras, normalizes and loads the URL, and switches
 * the controls for the mode. onScrolled slides the top menu out of view as the page scrolls.
 * onDestroy detaches every listener and drawable callback before destroying the web view.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MyWebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import nax.naxan.naxReader.R;

import org.jsoup.parser.Parser;

public class ConfigurationXWebview extends Activity implements android.webkit.ScrollListener{
	/**
	 * Keys for the intent extras read in onNewIntent; callers use the same fields to build the
	 * launching intent.
	 */
	public static String extraSelectedFeedRealUrl="EXTRA_SELECTED_FEED_REAL_URL";
	public static String extraSelectedFeedUrl="EXTRA_SELECTED_FEED_URL";
	public static String extraSelectedFeedTitle="EXTRA_SELECTED_FEED_TITLE";
	public static String extraSelectedFeedIndex="EXTRA_SELECTED_FEED_INDEX";
	public static String extraStartMode="EXTRA_START_MODE";
	public static String extraStartModeFindfeed="EXTRA_START_MODE_FINDFEED";	
	public static String extraStartModeShowfeedentry="EXTRA_START_MODE_SHOWFEEDENTRY";
	public static String extraKeywords="EXTRA_KEYWORDS";	
	MyWebView webView;
	EditText urlBox;
	ImageButton okButton;
	private Button cancelButton; 
	private Button externalBrowserButton;
	private Button shareLinkButton;	
	private LinearLayout bottomButtons;
	private LinearLayout browserLinear;
	private RelativeLayout browserMenu;
	private RelativeLayout navBar;
	private ImageButton previousButton;
	private ImageButton nextButton;
	private TextView entryTitleView;	
	private com.google.ads.AdView adView;	
	/**
	 * The default of 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so an intent with no extras
	 * bundle makes onNewIntent finish the activity.
	 */
	int appWidgetId=0;
	
	Handler handler=new Handler();
	
	private String startMode=null;
	private String keywords=null;
	String feedRealUrl=null;
	String feedTitle=null;
	int feedIndex=-1;
	
	private TextView.OnEditorActionListener editorActionListener=new ConfigurationUrlEditorActionListener(this);
	ArrayList<ChoiceItem> feedEntries=null;
	private View.OnClickListener okClickListener = new FeedSelectionClickListener(this);
	private View.OnClickListener externalBrowserClickListener=new ConfigurationFlagOffListener(this);
	private View.OnClickListener menuClickListener=new ConfigurationFlagOnListener(this);
	private View.OnClickListener shareClickListener=new ConfigurationFlagFromFieldListener(this);
	private View.OnClickListener previousClickListener=new ConfigurationPreviousPageListener(this);
	private View.OnClickListener nextClickListener=new ConfigurationNextPageListener(this);

	private View.OnClickListener cancelClickListener=new ConfigurationCancelListener(this);
	
	
    public void onCreate(Bundle savedInstanceState) 
    {
	     super.onCreate(savedInstanceState);
	     // requestFeature must run before setContentView, or the window throws.
	     getWindow().requestFeature(Window.FEATURE_PROGRESS);
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
	     WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	     
	     setContentView(R.layout.webv);
	     
	     LinearLayout layout=(LinearLayout)findViewById(R.id.BrowserWebViewherberge);
	     
	     
	    // The web view is created in code and added to the holder layout rather than declared in
	    // the layout file.
	    webView = new MyWebView(this);
	    
	    // No cache
	     webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
	     
	     
	    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	    layout.addView(webView);
	
        urlBox = (EditText)findViewById(R.id.BrowserURLBox);
        okButton = (ImageButton)findViewById(R.id.BrowserOKButton);
        cancelButton=(Button)findViewById(R.id.BrowserCancelButton);
        shareLinkButton=(Button)findViewById(R.id.ButtonShareLink);
        externalBrowserButton=(Button)findViewById(R.id.ButtonExternalBrowser);
        bottomButtons=(LinearLayout)findViewById(R.id.BottomButtons);
        browserLinear=(LinearLayout)findViewById(R.id.BrowserLinear);
        browserMenu=(RelativeLayout)findViewById(R.id.BrowserMenu);
        navBar=(RelativeLayout)findViewById(R.id.NavBar);
        previousButton=(ImageButton)findViewById(R.id.BrowserPrevious);
        nextButton=(ImageButton)findViewById(R.id.BrowserNext);
        entryTitleView=(TextView)findViewById(R.id.EntryTitle);
        adView = (com.google.ads.AdView)this.findViewById(R.id.adView);
        
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
    
        webView.setScrollListener(this);
        
        webView.setWebChromeClient(new ConfigurationChromeClient(this));
                

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setOnTouchListener(new ConfigurationFocusOnTouchListener(this));
        urlBox.setOnEditorActionListener(editorActionListener);
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        externalBrowserButton.setOnClickListener(externalBrowserClickListener);
        shareLinkButton.setOnClickListener(shareClickListener);
    
        // The previous/next buttons exist only in some layout variants; when the previous button
        // is present, the next button is assumed to be present too.
        if (previousButton!=null){
        	previousButton.setOnClickListener(previousClickListener);
        	nextButton.setOnClickListener(nextClickListener);
        }
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);       
		
        
        // The first intent goes through the same path as later ones, so all URL and mode setup
        // lives in onNewIntent.
        onNewIntent(getIntent());
	}
   
	  @Override
	  public void onConfigurationChanged(Configuration newConfig)
	  {
		super.onConfigurationChanged(newConfig);
		// Resetting baseHeight makes the next onScrolled measure the container again at the new
		// size, and the container is scrolled back so the menu shows.
		baseHeight=-1;		
		scrollRange=150;
		browserLinear.scrollTo(0,0);
		browserLinear.setLayoutParams(new FrameLayout.LayoutParams(browserLinear.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT));
	  }	


    @Override
    public void onNewIntent(Intent intent) {
	
    	String url=null;
    	
    	Bundle bundle = intent.getExtras();
    	if (bundle!=null)
    	{
    	 // look for the appWidgetId key
    	 appWidgetId=bundle.getInt("appWidgetId",AppWidgetManager.INVALID_APPWIDGET_ID);
     
    	     
    	 url=bundle.getString(extraSelectedFeedUrl);
    	 if (url!=null && !url.equals("") && !url.startsWith("http") && !url.startsWith("file://")) url="http://" + url;
    	 
    	 feedRealUrl = bundle.getString(extraSelectedFeedRealUrl);
    	 feedTitle = bundle.getString(extraSelectedFeedTitle);
    	 // A missing index reads as 0, not the field's initial -1.
    	 feedIndex=bundle.getInt(extraSelectedFeedIndex);
    	 startMode=bundle.getString(extraStartMode);
    	 keywords=bundle.getString(extraKeywords);
	    	     

    	}
    	// finish does not return from this method, so the remaining setup still runs on an
    	// activity that is closing.
    	if (appWidgetId==AppWidgetManager.INVALID_APPWIDGET_ID) finish();
	
	// With no usable URL, the page loaded and shown in the box is the Google start page.
	if (url!=null && !"".equals(url)) urlBox.setText(url);
	else urlBox.setText("http://www.google.com"); 	
	
	webView.stopLoading();
	webView.loadUrl(urlBox.getText().toString());
	setTitle(urlBox.getText().toString());    	
	
		// The start mode extra must be present, because it is dereferenced here without a null
		// check.
		if (startMode.equals(extraStartModeFindfeed)) {
			okButton.setEnabled(false);
	           okButton.setVisibility(View.VISIBLE);
	        bottomButtons.setVisibility(View.GONE);
	        if (navBar!=null) navBar.setVisibility(View.GONE);
	        
	        // Below API 17 a page could reach any public method of the bridge through reflection.
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) webView.addJavascriptInterface(new FeedLinkDetector(this,handler), "HTMLOUT");
			// The boolean tells the client which mode it serves: true for feed finding here, false
			// for entry display below.
			webView.setWebViewClient(new FeedWebViewClient(this,true));
		}
		else {
			okButton.setEnabled(false);
			okButton.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.VISIBLE);
			if (navBar!=null) {
				navBar.setVisibility(View.VISIBLE);
				// The title is parsed as HTML and reduced to its text, so "A &amp; B" shows as "A
				// & B" and tags are dropped.
				entryTitleView.setText(Parser.parse(feedTitle,"").text()); 
			}
			cancelButton.setText(R.string.Back);
	        webView.setWebViewClient(new FeedWebViewClient(this,false));
		}
		
		// This overrides the visibility set above: the confirm button is hidden only for entry
		// display and shown for every other mode, including unknown ones.
		if (startMode.equals(extraStartModeShowfeedentry)) okButton.setVisibility(View.GONE);
		else okButton.setVisibility(View.VISIBLE);
		
		 com.google.ads.AdRequest adRequest=new com.google.ads.AdRequest();
		
	    // Keywords arrive pipe-separated, so "news|tech" becomes the set {"news", "tech"}.
	    if (keywords!=null) adRequest.setKeywords(new HashSet(Arrays.asList(keywords.split("\\|"))));
	    adRequest.addTestDevice("E36F0DD2D4C43418548A35918D5DEC36");
		adView.loadAd(adRequest);
		
    }

    @Override
    public void onStart() {
	super.onStart();
	// Every start resets the result to canceled, so an activity that is stopped and restarted
	// loses any result set before.
	setResult(RESULT_CANCELED);
    }

    @Override
    public void onStop() {
    	super.onStop();
    	// The page cache is dropped whenever the activity leaves the screen, matching the no-cache
    	// mode set in onCreate.
    	webView.clearCache(true);
    }

    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Each listener was built with this activity, so they are detached from the views and the
    	// fields cleared to drop those references.
    	webView.setScrollListener(null);
    	webView.setWebChromeClient(null); 
    	
    	webView.setOnTouchListener(null);
        urlBox.setOnEditorActionListener(null);
        okButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        externalBrowserButton.setOnClickListener(null);
        shareLinkButton.setOnClickListener(null);
        if (previousButton!=null){
        	previousButton.setOnClickListener(null);
        	nextButton.setOnClickListener(null);
        }
        
		cancelClickListener=null;
		externalBrowserClickListener=null;
		menuClickListener=null;
		nextClickListener=null;
		okClickListener=null;
		previousClickListener=null;
		shareClickListener=null;
		editorActionListener=null;
      	 		    	
		webView.clearCache(true);
    	webView.clearHistory();
		webView.destroy();
		// Drawables keep a callback to their view; clearing it stops them from holding the view
		// tree after destruction.
		okButton.getDrawable().setCallback(null);
		if (previousButton!=null){
			previousButton.getDrawable().setCallback(null);
			nextButton.getDrawable().setCallback(null);
		}
		shareLinkButton.getBackground().setCallback(null);
		externalBrowserButton.getBackground().setCallback(null);

		  webView=null;

		    // Finishes current activity.
		    finish();
		    System.gc();
    
    	
    }
    
	   
    @Override
	public void finish() {
		super.finish();
	}


    @Override
	public void onBackPressed() { 
	  // Back steps through the web view's own history first and closes the activity only when no
	  // earlier page is left.
	  if(webView.canGoBack() ) webView.goBack();
	  else {
		  webView.stopLoading();
		  finish();
		  }
	}
    
  
    private long startTime=-1;
    private float touchStartX=-1;
	private float touchStartY=-1;
    
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events unconsumed at the activity level; the web view has
		// its own touch listener.
		return false;
	}


	private int baseHeight=-1;
	/**
	 * The number of web view scroll pixels needed to hide the whole menu.
	 */
	private int scrollRange=150;
	@Override
	public final void onScrolled() {
		// The container height is captured once, on the first scroll after creation or a
		// configuration change.
		if (baseHeight<0) baseHeight=browserLinear.getHeight();
		int range=browserMenu.getHeight();
		int scrollFactor=webView.getScrollY();
		// The offset grows with page scroll and is capped at the menu height: with a 60 px menu, a
		// scroll of 75 gives 60/150*75 = 30, and a scroll of 300 gives 120, capped to 60.
		int extraHeight=(int) Math.min((float)range/scrollRange*scrollFactor,range);
	    browserLinear.scrollTo(0,extraHeight);
	    // The container is scrolled up by the offset and made taller by the same amount, so the
	    // menu slides off the top while the visible area below keeps its size.
	    browserLinear.setLayoutParams(new FrameLayout.LayoutParams(browserLinear.getLayoutParams().width, baseHeight+extraHeight));
	}

    
}
