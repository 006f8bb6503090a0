/*
 * Lets the user edit one Feedzilla feed entry for an app widget and hands the edited entry back to
 * the caller as XML. onCreate reads the widget id, the entry's XML and its row id from the
 * launching intent, parses them into a Feed and copies its fields into the preference rows.
 * Choosing a category in the browser activity comes back through onActivityResult, which refills
 * the caption and category rows and stores the choice as serialized XML in feedSource. saveFeed,
 * run on back press and callable from the package's listeners, copies the rows and feedSource into
 * the Feed and sets RESULT_OK; until then the result stays canceled.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;

import java.io.StringWriter;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.configuration.ConfigurationCentral;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.plugin.UuidMatcher;
import nax.naxan.naxReader.preferences.PrefCheckBoxRow;
import nax.naxan.naxReader.preferences.PrefColorRow;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.PrefLinkRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.preferences.ValueChangeListener;
import nax.naxan.naxReader.specific.Feedzilla.core.FeedZillaParameter;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ConfigPageFeedzilla extends Activity implements ValueChangeListener {

    /**
     * Its plain click starts the category browser, whose answer arrives in onActivityResult.
     */
    private PrefLinkRow linkBrowserRow;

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
	/**
	 * Serialized FeedZillaParameter XML for the chosen category; no row shows it, so it is kept
	 * here and copied into the feed only in saveFeed.
	 */
	private String feedSource;
	private boolean isNewWidget = false;
	/**
	 * Package-private so the static setCanceledResult can read it through a page reference.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * -1 means the caller gave no entry id; the value is returned unchanged in the result intent.
	 */
	private int rowId = -1;
	private Feed feed = null;


	/**
	 * Both listeners are built during field initialization, before onCreate, and only keep a
	 * reference to this page.
	 */
	private android.view.View.OnClickListener saveClickListener = new ConfigPageFeedzillaOkListener(this);
	private android.view.View.OnClickListener cancelClickListener = new ConfigPageFeedzillaCancelListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        AnalyticsTracker.startTracker("UA-00000000-0", this);
        AnalyticsTracker.trackPageView("ConfigPageFeedzilla");
		super.onCreate(savedInstanceState);
		
		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Stays null when the intent has no extras, leaving Feed.fromXml to decide what null
		// yields.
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
		
		// A parse failure is only logged and leaves feed null, which the check below turns into an
		// immediate finish.
		try {
			feed = Feed.fromXml(feedXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The activity closes with the RESULT_CANCELED already set above, so the host gets no
		// result data.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || feed == null) {
			finish();
			return;
		}

		setContentView(R.layout.configpagefeedzilla);

        linkBrowserRow = (PrefLinkRow)findViewById(R.id.openFeedzillaBrowser);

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

		// The rows are filled before any listener of this page is attached below, so these initial
		// values are set while onValueChanged is not yet registered.
		categoryRow.setValue(feed.category);
		captionRow.setValue(feed.displayName); 
		showImagesRow.setChecked(feed.showImages);
		showContentRow.setChecked(feed.showContent);
        preloadLinksRow.setChecked(feed.preloadLinks);
        colorRow.setColor(feed.feedColor);
        // The counts are ints on Feed but strings in the option rows; saveFeed parses them back.
        wordCountRow.setValue(Integer.toString(feed.maxWordCount));
        messageCountRow.setValue(Integer.toString(feed.maxMessageCount));

        feedSource = feed.feedSource;
		
		okButton.setOnClickListener(saveClickListener);
		cancelButton.setOnClickListener(cancelClickListener);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		linkBrowserRow.setChangeListener(this);
		categoryRow.addChangeListener(this);
		captionRow.addChangeListener(this);
		showImagesRow.addChangeListener(this);
		showContentRow.addChangeListener(this);
        preloadLinksRow.addChangeListener(this);
        wordCountRow.addListener(this);
        messageCountRow.addListener(this);
        colorRow.setChangeListener(this);

        // Separate from the change listener set on this row above; this one handles the tap that
        // opens the browser.
        linkBrowserRow.setPlainClickListener(new ConfigPageFeedzillaCultureClickListener(this));
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
        // Request code of the Feedzilla category browser
        if(requestCode == 910197876 && data != null)
		{
			SubCategory sub = data.getParcelableExtra("subcategory");
			Category category = data.getParcelableExtra("category");
			Culture cult = data.getParcelableExtra("culture_code");
			FeedZillaParameter fzp = new FeedZillaParameter();
			
			fzp.subcategory = sub;
			fzp.category = category;
			fzp.culture = cult;
			
			// A subcategory name wins for the caption; with no subcategory the caption falls back
			// to the category name, while the category row always gets the category name.
			if(fzp.subcategory != null)
				captionRow.setValue(fzp.subcategory.display_subcategory_name);
			else
				captionRow.setValue(fzp.category.display_category_name);

			categoryRow.setValue(fzp.category.display_category_name);
			
			// If serialization fails, feedSource keeps its previous value and the rows still show
			// the new names.
			try {
				Serializer serializer = new Persister(new UuidMatcher());
				StringWriter writer = new StringWriter();
				serializer.write(fzp, writer);
				feedSource = writer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Back counts as saving, not cancelling: saveFeed sets RESULT_OK before the activity finishes.
	 */
	@Override
	public void onBackPressed() 
	{
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Button", "Back", 0);
		saveFeed();
		finish();
	}

	/**
	 * Static helper taking the page explicitly; it puts the widget id into the canceled result so
	 * the host can tell which widget was cancelled.
	 */
	static void setCanceledResult(ConfigPageFeedzilla page)
	{
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, page.widgetId);
		page.setResult(RESULT_CANCELED, result);
	}
	
	/**
	 * Sends the clear-messages action for the widget before the feed is changed, then reports
	 * analytics, then copies every row into the feed and returns it as XML.
	 */
	final void saveFeed()
	{
        WidgetUtils.sendClearMessagesAction(getApplicationContext(),widgetId,feed);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_FeedSource", feedSource, 0);
        // Only whether the category is empty is reported, as 0 or 1, not its text.
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_category", "", TextUtils.isEmpty(categoryRow.getValue()) ? 0 : 1);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_displayName", "", TextUtils.isEmpty(captionRow.getValue()) ? 0 : 1);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_ShowImages", showImagesRow.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_ShowContent", showContentRow.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_PreloadLinks", preloadLinksRow.isChecked() ? "yes" : "no", 0);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_colorBar", "Color " + colorRow.getColor(), 0);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_wordCount", wordCountRow.getValue(), 0);
        AnalyticsTracker.trackEvent("ConfigPageFeedzilla", "Data_maxMessageCount", messageCountRow.getValue(), 0);

		feed.feedSource = feedSource;
		// A null row value is stored as an empty string rather than null.
		feed.category = categoryRow.getValue() != null ? categoryRow.getValue().toString() : "";
		feed.displayName = captionRow.getValue() != null ? captionRow.getValue().toString() : "";
		feed.showImages = showImagesRow.isChecked(); 
		feed.showContent = showContentRow.isChecked();
        feed.preloadLinks = preloadLinksRow.isChecked();
        feed.feedColor = colorRow.getColor();
        // The option values must be decimal strings, e.g. "50" becomes 50; anything else makes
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
	 * Every row registered in onCreate reports here; each change sets isNewWidget, the same flag
	 * an entry with rowId -1 starts with.
	 */
	@Override
	public final void onValueChanged(Object oldValue, Object newValue) {
		isNewWidget = true;
	}
}
