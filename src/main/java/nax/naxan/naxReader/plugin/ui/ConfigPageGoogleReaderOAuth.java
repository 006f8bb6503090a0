/*
 * Edits one Google Reader feed entry of a widget using an account from the device. onCreate reads
 * the widget id, entry id and feed XML from the intent, then fills the rows and the account and
 * folder lists, and saveSettings writes the rows back into the feed and returns its key as the
 * activity result. The feed source holds either the prefixed account value alone or, when folders
 * are chosen, the XML of a GoogleReaderSubFeedConfig with one sub-feed per folder, and onCreate
 * decodes whichever form was saved. The result starts as canceled, so leaving before saveSettings
 * runs reports no change.
 */
package nax.naxan.naxReader.plugin.ui;

import android.accounts.Account;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.plugin.GoogleReaderSubFeedConfig;
import nax.naxan.naxReader.preferences.PrefCheckBoxListRow;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.preferences.ValueChangeListener;
import nax.naxan.naxReader.specific.GoogleReader.AuthException;
import nax.naxan.naxReader.specific.GoogleReader.GoogleReaderClient;

import org.apache.http.client.ClientProtocolException;

public class ConfigPageGoogleReaderOAuth extends Activity implements ValueChangeListener {
	
	
	private PrefOptionListRow accountRow;
	PrefCheckBoxListRow folderRow;
	private PrefCheckBoxRow showImagesRow;
	private PrefCheckBoxRow showContentRow;
	private PrefCheckBoxRow preloadLinksRow;
	private PrefOptionListRow wordCountRow;
	private PrefOptionListRow messageCountRow;
	
	private Button okButton;
	private Button cancelButton;
	private boolean newFeed = false;

	/**
	 * Stays INVALID_APPWIDGET_ID when the intent lacks the extra, and then onCreate finishes at
	 * once.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * -1 marks a new entry. It is passed back unchanged in the result and also decides whether the
	 * account picker opens on start.
	 */
	private int rowId = -1;
	private Feed feed = null;
	
	private android.view.View.OnClickListener okListener = new ConfigPageGoogleReaderOAuthOkListener(this);
	private android.view.View.OnClickListener cancelListener = new ConfigPageGoogleReaderOAuthCancelListener(this);
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
    	AnalyticsTracker.startTracker("UA-00000000-0", this);	
    	AnalyticsTracker.trackPageView("ConfigPageGoogleReaderOAuth");
    	
        super.onCreate(icicle);
        // Set before any check, so an early finish or a close before saveSettings leaves the
        // caller with RESULT_CANCELED and no data.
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
			// If parsing throws, feed stays null and the check below closes the page before any
			// view is set up.
			feed = Feed.fromXml(feedText);		
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // If they gave us an intent without the widget id or feed, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || feed == null) {
        	finish();
        	return;
        }
        
        setContentView(R.layout.configpagegooglereaderoauth);
        this.accountRow = (PrefOptionListRow) findViewById(R.id.graccount);
        folderRow = (PrefCheckBoxListRow) findViewById(R.id.grfolder);
        showImagesRow = (PrefCheckBoxRow) findViewById(R.id.showimages);
        showContentRow = (PrefCheckBoxRow) findViewById(R.id.showcontent);
        preloadLinksRow = (PrefCheckBoxRow) findViewById(R.id.preloadLinks);
        wordCountRow = (PrefOptionListRow) findViewById(R.id.wordCount);
        messageCountRow = (PrefOptionListRow) findViewById(R.id.messageCount);
        this.accountRow.addListener(this);
        folderRow.addChangeListener(this);
        // The account row gets two listeners, this activity and a separate change listener, and
        // both also run for the notification sent after the account value is restored below.
        accountRow.addListener(new ConfigPageGoogleReaderOAuthChangeListener(this));
        showImagesRow.addChangeListener(this);
        showContentRow.addChangeListener(this);
        preloadLinksRow.addChangeListener(this);
        wordCountRow.addListener(this);
        messageCountRow.addListener(this);
		
        
        this.okButton = (Button) this.findViewById(R.id.GoogleNewsOK);
        this.cancelButton = (Button) this.findViewById(R.id.GoogleNewsCancel);

        
        this.showImagesRow.setChecked(feed.showImages);
        this.showContentRow.setChecked(feed.showContent);
        this.preloadLinksRow.setChecked(feed.preloadLinks);
        // The option rows hold strings, so the counts go in as decimal text and saveSettings
        // parses them back with Integer.parseInt.
        this.wordCountRow.setValue(Integer.toString(feed.maxWordCount));
        this.messageCountRow.setValue(Integer.toString(feed.maxMessageCount));
        
        
        // get all accounts       
        Account[] accounts;        
        accounts = GoogleReaderClient.getAccounts(this);
        
        ArrayList<String> displayNames = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        // Each account is offered under its name for display and under this prefix plus its name
        // as value. saveSettings matches the same prefix, so for an account named acc1 both sides
        // use GACCOUNT_acc1.
        String accountPrefix = "GACCOUNT_"; // prefix of the account values
        
        for (Account acc : accounts) {
        	displayNames.add(acc.name);
        	values.add(accountPrefix + acc.name);
        }
        
        this.accountRow.setEntries(displayNames, values);
        
        
        String accountValue = null;
        GoogleReaderSubFeedConfig subFeedConfig = null;
         
       
        try{        	 Log.d("LOADING","SubfeedSource"+feed.feedSource +"ENDE");
        	// A feed source holding sub-feed XML parses into a config. A plain account value
        	// either throws, which is logged, or yields null, and in both cases subFeedConfig
        	// stays null.
        	subFeedConfig = GoogleReaderSubFeedConfig.fromXml(feed.feedSource);        	
        }catch(Exception e){
        	Log.e("LOAD","EXC",e);
        }
        
        if(subFeedConfig==null){        	
        	accountValue = feed.feedSource;			// no sub-feed list stored: the feed source is the account value
        }
        else{
        	accountValue = subFeedConfig.accountnamePrefixed;
        }
        
        
        
        this.accountRow.setValue(accountValue);
        
        // Fires the account listeners as if the value had just changed from null, so they react to
        // the restored account the same way as to a user choice.
        this.accountRow.notifyListeners(null, accountValue);
        
        
        Resources resx = this.getResources();
        ArrayList<String> folderNames = new ArrayList<String>();
        ArrayList<String> folderValues = new ArrayList<String>();
        ArrayList<String> selectedFolders = new ArrayList<String>();
        
        //First entry: no restriction
        folderNames.add(resx.getString(R.string.norestriction));
        // The first folder entry uses a fixed sentinel value instead of a feed source.
        // saveSettings treats selecting it, or selecting nothing, as following the whole account.
        folderValues.add("8896757bnorestr23");

        
        if(subFeedConfig != null){
        
        	
        	// Only the stored sub-feeds are listed here, each with its feed source as value and
        	// its display name as label, and each one pre-selected.
        	for(Feed subfeed : subFeedConfig.subFeeds){
        		folderNames.add(subfeed.displayName);
        		folderValues.add(subfeed.feedSource);
        		selectedFolders.add(subfeed.feedSource);
        		
        		Log.d("LOADING","ADD "+subfeed.displayName);
        	}
        	
        
        }
        
        // With no stored sub-feeds, the sentinel is selected so the list shows no restriction,
        // which matches the account-only form saveSettings writes.
        if(selectedFolders.size() == 0){
        	selectedFolders.add("8896757bnorestr23");
        }
        
        this.folderRow.setItems(folderNames, folderValues);
        this.folderRow.setSelected(selectedFolders);
                
        
        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
        
        

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
        if (this.rowId == -1) {		// new entry: open the account selection right away
        	accountRow.onClick(accountRow);
        }
    }
    
    
    @Override
    public void onBackPressed(){
    	// Back counts as confirmation: it saves and sets RESULT_OK before finishing.
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderOAuth", "Button", "Back", 0);
    	this.saveSettings();
    	this.finish();
    }

	@Override
	public final void onValueChanged(Object oldValue, Object newValue) {
		this.newFeed = true;
	}

	final void saveSettings(){
		
        // Looks up the device account again by comparing its prefixed name to the selected row
        // value. If none matches, for example when no account was chosen, no token is requested
        // and saving goes on.
        Account[] accounts = GoogleReaderClient.getAccounts(this);
        
        Account account = null;
        
        for(Account acc : accounts){
        	if(("GACCOUNT_" + acc.name).equals(this.accountRow.getValue())){
        		account = acc;
        		break;
        	}
        }
        
        // request authentication for the selected account
        if(account!=null){
        	try {
				// Failures of the token request are only printed, and the settings are saved and
				// returned either way.
				GoogleReaderClient.requestAuthToken(this, account, this);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AuthException e) {
				e.printStackTrace();
			}
        }
        
        
        //Clear messages (even if the account selection did not change)
    	WidgetUtils.sendClearMessagesAction(this.getApplicationContext(), this.appWidgetId, null);
		
        //logging:
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderOAuth", "Data_ShowImages", this.showImagesRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderOAuth", "Data_ShowContent", this.showContentRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderOAuth", "Data_PreloadLinks", this.preloadLinksRow.isChecked()?"yes":"no", 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderOAuth", "Data_wordCount", this.wordCountRow.getValue(), 0);
    	AnalyticsTracker.trackEvent("ConfigPageGoogleReaderOAuth", "Data_maxMessageCount", this.messageCountRow.getValue(), 0);
    	
        this.feed.showImages = this.showImagesRow.isChecked();
    	this.feed.showContent = this.showContentRow.isChecked();
    	this.feed.preloadLinks = this.preloadLinksRow.isChecked();
    	// Integer.parseInt needs the option values to be decimal text, as written from the feed's
    	// int fields in onCreate.
    	this.feed.maxWordCount = Integer.parseInt(this.wordCountRow.getValue());
    	this.feed.maxMessageCount = Integer.parseInt(this.messageCountRow.getValue());

    	if(this.folderRow.getSelectedValues().isEmpty() || this.folderRow.getSelectedValues().contains("8896757bnorestr23")){    // no folder restriction: follow the whole account
    		 this.feed.feedSource = this.accountRow.getValue();
    		 Log.d("SAVE","SINGLESOURCE");
    	}
    	else{
    		 
    		 // Each selected folder becomes one sub-feed. With folders whose sources are s1 and s2
    		 // chosen, the config gets two Feed entries and feedSource becomes its XML, which
    		 // onCreate later parses back.
    		 GoogleReaderSubFeedConfig subFeedConfig = new GoogleReaderSubFeedConfig();
    		 
    		 subFeedConfig.accountnamePrefixed = this.accountRow.getValue();    		 
    		 
    		 ArrayList<String> sources = this.folderRow.getSelectedValues(true);   // feed sources of the selected folders
    		 
    		 // Sources and labels are read with the same flag and paired by index in the loop, so
    		 // both lists must have the same length and order.
    		 ArrayList<String> labels = this.folderRow.getSelectedLabels(true);
    		 
    		 
    		 for(int i= 0;i<sources.size();i++){
    			 
    			// This local name shadows the field. The copied settings come from this.feed,
    			// which already holds the rows written above, so each sub-feed gets this edit.
    			Feed feed = new Feed();
    			feed.category = this.feed.category;
    			feed.displayName = labels.get(i);
    			feed.feedColor = this.feed.feedColor;
    			feed.feedKind = this.feed.feedKind;
    			feed.feedSource = sources.get(i);
    			// Each sub-feed records the prefixed account value, such as GACCOUNT_acc1, in
    			// googleReaderEmail.
    			feed.googleReaderEmail = subFeedConfig.accountnamePrefixed;
    			
    			feed.maxMessageCount = this.feed.maxMessageCount;
    			feed.maxWordCount = this.feed.maxWordCount;
    			feed.preloadLinks = this.feed.preloadLinks;
    			
    			feed.showContent = this.feed.showContent;
    			feed.showImages = this.feed.showImages;
    			
    			subFeedConfig.subFeeds.add(feed);
    			
    			Log.d("SAVE","ADD "+feed.displayName);
    		 }
    		 
    		 // Outside the loop, feed names the field again, so the entry's own source is replaced
    		 // by the config XML.
    		 feed.feedSource = subFeedConfig.toXml();
    		 
    		 Log.d("SAVING","SubfeedSource"+feed.feedSource +"ENDE");
    	}
    	
        // The result carries the widget id, the unchanged row id and the feed key. If getKey
        // throws, EXTRA_ROWDATA is sent as null while the result is still RESULT_OK.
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
