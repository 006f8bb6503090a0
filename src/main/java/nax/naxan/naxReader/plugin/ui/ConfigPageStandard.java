/*
 * Edits a plain feed entry of a widget: its URL, category, caption, color, display switches and
 * counts. onCreate reads the widget id, entry id and feed XML from the intent, fills the rows from
 * the feed and wires the buttons and the surf row. A result that comes back through
 * onActivityResult fills the URL, caption and category. saveSettings makes the URL start with
 * http, copies every row into the feed and sets the feed key as an OK result, and the back key
 * runs it before finishing.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.ConfigurationXWebview;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefColorRow;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.PrefLinkRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.preferences.ValueChangeListener;

public class ConfigPageStandard extends Activity implements ValueChangeListener {

	PrefEditTextRow urlRow;
		
	private PrefEditTextRow categoryRow;
	private PrefEditTextRow captionRow;
	private PrefCheckBoxRow showImagesRow;
	private PrefCheckBoxRow showContentRow;
	private PrefCheckBoxRow preloadLinksRow;
	private PrefOptionListRow wordCountRow;
	private PrefOptionListRow messageCountRow;
	private PrefColorRow colorRow;
		
    private Button okButton;
    private Button cancelButton;
    private PrefLinkRow feedSurfRow;

    
	private boolean newFeed = false;

	
	/**
	 * Stays INVALID_APPWIDGET_ID without the extra, and then onCreate closes the page.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * -1 means a new entry. It is returned unchanged in the result.
     */
    private int rowId = -1;
    private Feed feed = null;
    
    private android.view.View.OnClickListener okListener = new ConfigOkClickListener(this);
    private android.view.View.OnClickListener cancelListener = new ConfigCancelClickListener(this);
    @Override
    public void onCreate(Bundle icicle) {
    	AnalyticsTracker.startTracker("UA-00000000-0", this);	
    	AnalyticsTracker.trackPageView("ConfigPageStandard");
        super.onCreate(icicle);
        // Set before any check, so an early finish or leaving before saveSettings gives the caller
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        String feedText = null;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
            		AppWidgetManager.INVALID_APPWIDGET_ID);
      
        	feedText = extras.getString("EXTRA_ROWDATA");
        	rowId = extras.getInt(ConfigurationCentral.ENTRY_ID_EXTRA, -1);
        }
        if (rowId == -1) {
        	this.newFeed = true;
        }
        
        try {
			// A parse exception leaves feed null, and the check below then finishes before the
			// layout is set.
			feed = Feed.fromXml(feedText);		
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // If they gave us an intent without the widget id or feed, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || feed == null) {
        	finish();
        	return;
        }

        // Find the rows
        setContentView(R.layout.configpagestandardfeed);
        this.urlRow = (PrefEditTextRow) findViewById(R.id.StandardFeedUrl);
        this.categoryRow = (PrefEditTextRow) findViewById(R.id.FeedCategory);
        this.captionRow = (PrefEditTextRow) findViewById(R.id.FeedCaption);
        this.showImagesRow = (PrefCheckBoxRow) findViewById(R.id.showimages);
        this.showContentRow = (PrefCheckBoxRow) findViewById(R.id.showcontent);
        this.preloadLinksRow = (PrefCheckBoxRow) findViewById(R.id.preloadLinks);
        this.wordCountRow = (PrefOptionListRow) findViewById(R.id.wordCount);
        this.messageCountRow = (PrefOptionListRow) findViewById(R.id.messageCount);
        this.okButton = (Button) this.findViewById(R.id.StandardOK);
        this.cancelButton = (Button) this.findViewById(R.id.StandardCancel);
        this.feedSurfRow = (PrefLinkRow) this.findViewById(R.id.StandardFeedSurfButton);
        this.colorRow = (PrefColorRow) this.findViewById(R.id.ColorBar);
        
        this.urlRow.setValue(feed.feedSource);
        this.categoryRow.setValue(feed.category);
        this.captionRow.setValue(feed.displayName);
        this.showImagesRow.setChecked(feed.showImages);
        this.showContentRow.setChecked(feed.showContent);
        this.preloadLinksRow.setChecked(feed.preloadLinks);
        this.colorRow.setColor(feed.feedColor);
        // Counts are turned into decimal text for the option rows and parsed back with
        // Integer.parseInt in saveSettings.
        this.wordCountRow.setValue(Integer.toString(feed.maxWordCount));
        this.messageCountRow.setValue(Integer.toString(feed.maxMessageCount));
        
        
        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
        // Clicks on the surf row go to ConfigSurfClickListener, and onActivityResult uses only a
        // result whose request code equals pendingRequestCode.
        this.feedSurfRow.setOnClickListener(surfListener);
        
        this.urlRow.addChangeListener(this);
        this.categoryRow.addChangeListener(this);
        this.captionRow.addChangeListener(this);
        showImagesRow.addChangeListener(this);
        showContentRow.addChangeListener(this);
        preloadLinksRow.addChangeListener(this);
        wordCountRow.addListener(this);
        messageCountRow.addListener(this);
        this.colorRow.setChangeListener(this);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    @Override
    public void onBackPressed(){
    	// Back saves the edits and sets RESULT_OK before finishing.
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Button", "Back", 0);
    	this.saveSettings();
    	this.finish();
    }
    

    private android.view.View.OnClickListener surfListener = new ConfigSurfClickListener(this);
    /**
     * -1 means no request is waiting. onActivityResult resets it to -1 after a match, so a later
     * result with the same code is ignored until the value is set again.
     */
    int pendingRequestCode = -1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if (requestCode == this.pendingRequestCode) {
    		this.pendingRequestCode = -1;
    		if (data != null) {
    			Bundle extras = data.getExtras();
    			if (extras != null) {
    				String url = extras.getString(ConfigurationXWebview.extraSelectedFeedUrl);
    				// The chosen title fills both caption and category and overwrites what was
    				// typed. A missing URL or title extra puts null into the rows.
    				String caption = extras.getString(ConfigurationXWebview.extraSelectedFeedTitle);
    				this.urlRow.setValue(url);    				
    				this.captionRow.setValue(caption);
    				this.categoryRow.setValue(caption);
    			}
    		}
    	}
    }

	@Override
	public final void onValueChanged(Object oldValue, Object newValue) {
		this.newFeed = true;

	}
	
	final void saveSettings(){
		WidgetUtils.sendClearMessagesAction(this.getApplicationContext(), this.appWidgetId, this.feed);

		// The URL is tracked as typed, before the http prefix below is added. Category and caption
		// send only 1 when filled and 0 when empty, never their text.
		AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_FeedSource", this.urlRow.getValue(), 0);
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_category", "", TextUtils.isEmpty(this.categoryRow.getValue()) ? 0 : 1);
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_displayName", "", TextUtils.isEmpty(this.captionRow.getValue()) ? 0 : 1);
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_ShowImages", this.showImagesRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_ShowContent", this.showContentRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_PreloadLinks", this.preloadLinksRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_colorBar", "Color " + this.colorRow.getColor(), 0 );
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_wordCount", this.wordCountRow.getValue(), 0);
    	AnalyticsTracker.trackEvent("ConfigPageStandard", "Data_maxMessageCount", this.messageCountRow.getValue(), 0);
    	
		if(this.urlRow.getValue() != null && !this.urlRow.getValue().toString().startsWith("http")){
			this.urlRow.setValue("http://" + this.urlRow.getValue().toString());
    	}
    	
        // Null row values become empty strings.
        this.feed.feedSource = this.urlRow.getValue() != null ? this.urlRow.getValue().toString() : "";
        this.feed.category = this.categoryRow.getValue() != null ? this.categoryRow.getValue().toString() : "";
        this.feed.displayName = this.captionRow.getValue() != null ? this.captionRow.getValue().toString() : "";
        this.feed.showImages = this.showImagesRow.isChecked();
    	this.feed.showContent = this.showContentRow.isChecked();
    	this.feed.preloadLinks = this.preloadLinksRow.isChecked();
    	this.feed.feedColor = this.colorRow.getColor();
		// parseInt expects the option values to be decimal text, as written from the feed's int
		// fields in onCreate.
		this.feed.maxWordCount = Integer.parseInt(this.wordCountRow.getValue());
		this.feed.maxMessageCount = Integer.parseInt(this.messageCountRow.getValue());
    	
        // The result names the widget, the unchanged row id and the feed key. If getKey throws,
        // the key extra is null while the result is still RESULT_OK.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        resultValue.putExtra(ConfigurationCentral.ENTRY_ID_EXTRA, this.rowId);
        
        String feedKey = null;
        try {
			feedKey = this.feed.getKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
        resultValue.putExtra("EXTRA_ROWDATA", feedKey);
        
        setResult(RESULT_OK, resultValue);
        
	}
	
}
