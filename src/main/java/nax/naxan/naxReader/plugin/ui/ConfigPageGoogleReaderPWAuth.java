/*
 * Edits one Google Reader feed entry that signs in with a login and password typed by the user.
 * onCreate reads the widget id, entry id and feed XML from the intent and fills the rows from the
 * feed, and saveSettings copies the rows back into the feed and returns its key as the activity
 * result. The result is set to canceled first, so any exit before saveSettings reports no change,
 * and the back key runs saveSettings before finishing.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.preferences.ValueChangeListener;

public class ConfigPageGoogleReaderPWAuth extends Activity implements ValueChangeListener {
	
	private PrefEditTextRow loginRow;
	private PrefEditTextRow passwordRow;
	private PrefCheckBoxRow showImagesRow;
	private PrefCheckBoxRow showContentRow;
	private PrefCheckBoxRow preloadLinksRow;
	private PrefOptionListRow wordCountRow;
	private PrefOptionListRow messageCountRow;
	
	private Button okButton;
	private Button cancelButton;
	private boolean newFeed = false;

	/**
	 * Stays INVALID_APPWIDGET_ID without the extra, and then onCreate closes the page.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * -1 stands for a new entry. The value is returned unchanged with the result.
	 */
	private int rowId = -1;
	private Feed feed = null;
	
	private android.view.View.OnClickListener okListener = new ConfigPageGoogleReaderPWAuthOkListener(this);
	private android.view.View.OnClickListener cancelListener = new ConfigPageGoogleReaderPWAuthCancelListener(this);
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
    	AnalyticsTracker.startTracker("UA-00000000-0", this);	
    	AnalyticsTracker.trackPageView("ConfigPageGoogleReaderPWAuth");
    	
        super.onCreate(icicle);
        // Set before any check, so finishing early or closing before saveSettings gives the caller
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
			// A parse exception leaves feed null, and the check below then finishes the activity
			// before the layout is set.
			feed = Feed.fromXml(feedText);		
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // If they gave us an intent without the widget id or feed, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || feed == null) {
        	finish();
        	return;
        }
      

        setContentView(R.layout.configpagegooglereader);
        this.loginRow = (PrefEditTextRow) findViewById(R.id.GoogleReaderLogin);
        passwordRow = (PrefEditTextRow) findViewById(R.id.GoogleReaderPasswort);
        showImagesRow = (PrefCheckBoxRow) findViewById(R.id.showimages);
        showContentRow = (PrefCheckBoxRow) findViewById(R.id.showcontent);
        preloadLinksRow = (PrefCheckBoxRow) findViewById(R.id.preloadLinks);
        wordCountRow = (PrefOptionListRow) findViewById(R.id.wordCount);
        messageCountRow = (PrefOptionListRow) findViewById(R.id.messageCount);
		
        
        
        this.okButton = (Button) this.findViewById(R.id.GoogleNewsOK);
        this.cancelButton = (Button) this.findViewById(R.id.GoogleNewsCancel);

        
        // Login and password are shown as stored in the feed. saveSettings writes them back and
        // turns a null row value into an empty string.
        this.loginRow.setValue(feed.googleReaderEmail);
        this.passwordRow.setValue(feed.googleReaderPassword);
        this.showImagesRow.setChecked(feed.showImages);
        this.showContentRow.setChecked(feed.showContent);
        this.preloadLinksRow.setChecked(feed.preloadLinks);
        // Counts go into the option rows as decimal text and come back through Integer.parseInt in
        // saveSettings.
        this.wordCountRow.setValue(Integer.toString(feed.maxWordCount));
        this.messageCountRow.setValue(Integer.toString(feed.maxMessageCount));
        
        
        
        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
        // Change listeners are registered only after the rows have been filled from the feed, so
        // the initial fill happens before this activity is listening.
        this.loginRow.addChangeListener(this);
        passwordRow.addChangeListener(this);
        showImagesRow.addChangeListener(this);
        showContentRow.addChangeListener(this);
        preloadLinksRow.addChangeListener(this);
        wordCountRow.addListener(this);
        messageCountRow.addListener(this);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    }
    
    @Override
    public void onBackPressed(){
    	// Back saves the edits and sets RESULT_OK before finishing.
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Button", "Back", 0);
    	this.saveSettings();
    	this.finish();
    }

	@Override
	public final void onValueChanged(Object oldValue, Object newValue) {
		this.newFeed = true;
	}

	final void saveSettings(){
		// Called with this.feed before the row values below are written into it.
		WidgetUtils.sendClearMessagesAction(this.getApplicationContext(), this.appWidgetId, this.feed);
		
		// Only yes or no flags and the chosen count strings are tracked; login and password are
		// not sent.
		AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Data_ShowImages", this.showImagesRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Data_ShowContent", this.showContentRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Data_PreloadLinks", this.preloadLinksRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Data_wordCount", this.wordCountRow.getValue(), 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderPWAuth", "Data_maxMessageCount", this.messageCountRow.getValue(), 0);
    	
        this.feed.googleReaderEmail = this.loginRow.getValue() != null ? this.loginRow.getValue().toString() : "";
    	this.feed.googleReaderPassword = this.passwordRow.getValue() != null ? this.passwordRow.getValue().toString() : "";
    	this.feed.showImages = this.showImagesRow.isChecked();
    	this.feed.showContent = this.showContentRow.isChecked();
    	this.feed.preloadLinks = this.preloadLinksRow.isChecked();						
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

	// Canceled result that still carries the widget id
	final void cancelSettings(){
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, resultValue);
	}

}
