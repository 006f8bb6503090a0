/*
 * Lets the user edit one Google News feed entry for an app widget: either top headlines, stored as
 * an empty feedSource, or a search topic, stored as the topic text. onCreate reads the widget id,
 * entry XML and row id from the intent, parses a Feed, fills the rows and derives the mode from
 * whether feedSource is empty. setFeedMode keeps the mode row, the headlines checkbox and the
 * topic row consistent, and helper listener classes built with this page are attached to those
 * rows. saveFeed, run on back press, writes the rows back into the Feed and returns it as XML with
 * RESULT_OK.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefColorRow;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.preferences.ValueChangeListener;
import nax.naxan.naxReader.preferences.ValueConverter;

public class ConfigPageGoogleNewsSearch extends Activity  implements ValueChangeListener  {
    /**
     * Package-private, unlike most rows, so they are visible to other classes in this package.
     */
    PrefEditTextRow topicRow;
	PrefEditTextRow categoryRow;
	PrefEditTextRow captionRow;
	PrefCheckBoxRow headlinesRow;
    private PrefOptionListRow modeRow;
    private PrefCheckBoxRow showImagesRow;
	private PrefCheckBoxRow showContentRow;
    private PrefCheckBoxRow preloadLinksRow;
    private PrefOptionListRow wordCountRow;
    private PrefOptionListRow messageCountRow;
    private PrefColorRow colorRow;
	private Button okButton;
	private Button cancelButton;
	private boolean isNewWidget = false;
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private int rowId = -1;
	private Feed feed = null;

	private android.view.View.OnClickListener okClickListener = new ConfigPageGoogleNewsSearchOkListener(this);
	
	/**
	 * Installed as the topic row's value provider in onCreate.
	 */
	private ValueConverter topicListener = new ConfigPageGoogleNewsSearchSubmitListener(this);

	private android.view.View.OnClickListener cancelClickListener = new ConfigPageGoogleNewsSearchCancelListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
        AnalyticsTracker.startTracker("UA-00000000-0", this);
        AnalyticsTracker.trackPageView("ConfigPageGoogleNewsSearch");
        super.onCreate(savedInstanceState);

		// Stays canceled unless saveFeed runs, so leaving by any other path gives the host no
		// entry.
		setResult(RESULT_CANCELED);

		String feedXml = null;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
			
			feedXml = extras.getString("EXTRA_ROWDATA");
            rowId = extras.getInt(ConfigurationCentral.ENTRY_ID_EXTRA,-1);
		}
		
		if(rowId == -1)
			isNewWidget = true;
		
		try {
			feed = Feed.fromXml(feedXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing widget id or an unparsable entry closes the page at once with the canceled
		// result.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || feed == null) {
			finish();
			return;
		}

		setContentView(R.layout.configpagegooglefeed);

        modeRow = (PrefOptionListRow)findViewById(R.id.GoogleNewsMode);
        topicRow = (PrefEditTextRow)findViewById(R.id.GoogleNewsSearchTopic);
		headlinesRow = (PrefCheckBoxRow)findViewById(R.id.showheadlines);
        categoryRow = (PrefEditTextRow)findViewById(R.id.FeedCategory);
		captionRow = (PrefEditTextRow)findViewById(R.id.FeedCaption);
        showImagesRow = (PrefCheckBoxRow)findViewById(R.id.showimages);
		showContentRow = (PrefCheckBoxRow)findViewById(R.id.showcontent);
        preloadLinksRow = (PrefCheckBoxRow)findViewById(R.id.preloadLinks);
        wordCountRow = (PrefOptionListRow)findViewById(R.id.wordCount);
        messageCountRow = (PrefOptionListRow)findViewById(R.id.messageCount);
        okButton = (Button)findViewById(R.id.GoogleNewsOK);
		cancelButton = (Button)findViewById(R.id.GoogleNewsCancel);
        colorRow = (PrefColorRow)findViewById(R.id.ColorBar);

		topicRow.setValue(feed.feedSource);
		
		// An empty source means headlines (mode "1"); any text means topic search (mode "0"), e.g.
		// feedSource "android" gives mode "0" with headlines unchecked and disabled and the topic
		// row enabled.
		if(TextUtils.isEmpty(feed.feedSource))
			setFeedMode("1");
		else
			setFeedMode("0");
		// Attached after setFeedMode has already set the checkbox, so the initial setChecked
		// happens before this listener exists.
		headlinesRow.setCheckedListener(new ConfigPageGoogleNewsSearchCheckedListener(this));

		categoryRow.setValue(feed.category);
		captionRow.setValue(feed.displayName); 

		showImagesRow.setChecked(feed.showImages);
		showContentRow.setChecked(feed.showContent);
        preloadLinksRow.setChecked(feed.preloadLinks);
        colorRow.setColor(feed.feedColor);
        wordCountRow.setValue(Integer.toString(feed.maxWordCount));
        messageCountRow.setValue(Integer.toString(feed.maxMessageCount));

		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		topicRow.setValueProvider(topicListener);

		// The three helper listeners are registered before this page's own onValueChanged on the
		// same rows.
		modeRow.addListener(new ConfigPageGoogleNewsSearchValueListener(this));
		headlinesRow.addChangeListener(new ConfigPageGoogleNewsSearchToggleListener(this));
		topicRow.addChangeListener(new ConfigPageGoogleNewsSearchTextListener(this));
		
		topicRow.addChangeListener(this);
		headlinesRow.addChangeListener(this);
		categoryRow.addChangeListener(this);
		captionRow.addChangeListener(this);
        showImagesRow.addChangeListener(this);
		showContentRow.addChangeListener(this);
        preloadLinksRow.addChangeListener(this);
        wordCountRow.addListener(this);
        messageCountRow.addListener(this);
        colorRow.setChangeListener(this);

        // For a new entry the topic row's click handler is called directly, so its editor opens
        // without a tap.
        if(rowId == -1)
			topicRow.onClick(topicRow);
	}

	/**
	 * Only "0" selects topic mode; every other string, such as "1", selects headlines.
	 */
	final void setFeedMode(String newMode) {
		if(newMode.equals("0"))
		{
			// In topic mode the headlines box is forced off and locked so it cannot override the
			// topic at save time.
			headlinesRow.setChecked(false);
			headlinesRow.setEnabled(false);
			topicRow.setEnabled(true);
			modeRow.setValue("0");
		}
		else
		{
			headlinesRow.setChecked(true);
			headlinesRow.setEnabled(true);
			topicRow.setEnabled(false);
			modeRow.setValue("1");
		}
	}
	
	/**
	 * Back counts as saving: saveFeed sets RESULT_OK before the activity finishes.
	 */
	@Override
	public void onBackPressed() 
	{
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Button", "Back", 0);
		saveFeed();
		finish();
	}

	/**
	 * Static helper taking the page explicitly; the canceled result still carries the widget id.
	 */
	static void setCanceledResult(ConfigPageGoogleNewsSearch page)
	{
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, page.widgetId);
		page.setResult(RESULT_CANCELED, result);
	}
	
	/**
	 * Clears the widget's messages first, reports analytics, then copies every row into the feed
	 * and returns it as XML.
	 */
	final void saveFeed() 
	{ 
        WidgetUtils.sendClearMessagesAction(getApplicationContext(),widgetId,feed);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_FeedSource", TextUtils.isEmpty(topicRow.getValue()) ? "Headlines" : "Other", 0);
        // The topic text itself is reported, not just whether it is empty.
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_FeedSourceText", topicRow.getValue(), 0);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_category", "", TextUtils.isEmpty(categoryRow.getValue()) ? 0 : 1);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_displayName", "", TextUtils.isEmpty(captionRow.getValue()) ? 0 : 1);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_ShowImages", showImagesRow.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_ShowContent", showContentRow.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_PreloadLinks", preloadLinksRow.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_colorBar", "Color " + colorRow.getColor(), 0);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_wordCount", wordCountRow.getValue(), 0);
        AnalyticsTracker.trackEvent("ConfigPageGoogleNewsSearch", "Data_maxMessageCount", messageCountRow.getValue(), 0);

		// A checked headlines box wins even if topic text remains, storing an empty source; on the
		// next open that empty source selects mode "1" again.
		feed.feedSource = headlinesRow.isChecked()?"":(topicRow.getValue() != null ? topicRow.getValue().toString() : "");
		feed.category = categoryRow.getValue() != null ? categoryRow.getValue().toString() : "";
		feed.displayName = captionRow.getValue() != null ? captionRow.getValue().toString() : "";
        feed.showImages = showImagesRow.isChecked();
		feed.showContent = showContentRow.isChecked();
        feed.preloadLinks = preloadLinksRow.isChecked();
        feed.feedColor = colorRow.getColor();
        // The option values must be decimal strings, e.g. "20" becomes 20; anything else makes
        // parseInt throw NumberFormatException.
        feed.maxWordCount = Integer.parseInt(wordCountRow.getValue());
        feed.maxMessageCount = Integer.parseInt(messageCountRow.getValue());

		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        result.putExtra(ConfigurationCentral.ENTRY_ID_EXTRA, rowId);

		// If getKey throws, the exception is logged and a null EXTRA_ROWDATA is still returned
		// with RESULT_OK.
		String xml = null;
		try {
			xml = feed.getKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		result.putExtra("EXTRA_ROWDATA", xml);
        
        setResult(RESULT_OK, result);
    }

	/**
	 * Each change from any row this page registered itself on sets isNewWidget.
	 */
	@Override
	public final void onValueChanged(Object oldValue, Object newValue) {
		isNewWidget = true;
	}
}
