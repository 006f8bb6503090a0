/*
 * Main settings screen for one placed widget. onCreate finishes at once unless the intent carries
 * a widget id. Otherwise it loads ConfiguratorSettings and the widget's ConfiguratorWidget and
 * fills the rows through populateViews. That widget object is the state everything shares:
 * onActivityResult merges the extras that sub-activities return into it, and storeViews copies the
 * rows back into it. Back calls the OK listener with a null view and then finishes, so it follows
 * the OK path.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Arrays;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.preferences.ArrayRowModel;
import nax.naxan.naxReader.preferences.PrefArrayRow;
import nax.naxan.naxReader.preferences.PrefLinkRow;
import nax.naxan.naxReader.preferences.PrefOptionListRow;
import nax.naxan.naxReader.source.PluginRegistry;

public class ConfigurationCentral extends Activity {
	// Configuration-activity for settings of the NewsWidget.

	// Constants
	public static String ENTRY_ID_EXTRA = "EXTRA_ENTRYID";

	// Page-elements
	private PrefArrayRow feedsRow;
	PrefOptionListRow refreshIntervalRow;
	private Button cancelButton;
	private Button okButton;

	// internal members
	private boolean dirty = false;
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Once an appearance result brings an image size different from the widget's, this stays true
	 * for the rest of the activity, even if a later result restores the size.
	 */
	boolean imageSizeChanged = false;
	ConfiguratorWidget widget;
	ConfiguratorSettings widgetStore;
	/**
	 * Request codes 101, 102 and 103 tell onActivityResult which sub-activity answered, so they
	 * must stay distinct. feedsRow.handleEntryResult also receives every result, including these.
	 */
	int requestAppearance = 101;
	int requestConfigurator = 102;
	ArrayRowModel feedsAdapter;
	private int requestBackupRestore = 103;
	private View.OnClickListener cancelListener = new CentralBackCancelListener(this);
	private View.OnClickListener appearanceListener = new OpenAppearanceListener(this);
	private View.OnClickListener backupListener = new OpenBackupListener(this);
	private View.OnClickListener expertListener = new OpenExpertListener(this);
	private View.OnClickListener okListener = new ConfigurationOkListener(this);
	private PluginRegistry helper = PluginRegistry.getInstance(this);

	public void onBackPressed() {
		AnalyticsTracker.trackEvent("ConfigurationCentral", "Button", "Back", 0);
		this.okListener.onClick(null);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new EulaDialog(this).showEulaIfNeeded();
		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Find the widget id from the intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		setContentView(R.layout.configcentral);

		AnalyticsTracker.startTracker("UA-00000000-0", this);
		AnalyticsTracker.trackPageView(getPackageName() + "/" + getLocalClassName());

		// Internal Members
		widgetStore = ConfiguratorSettings.load(this);
		// Page format passed to loadOrDefault: A3 on Honeycomb (API 11) and later, Standard on
		// older systems.
		PageFormat pf = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? PageFormat.A3 : PageFormat.Standard);
		widget = ConfiguratorWidget.loadOrDefault(this, appWidgetId, pf);

		// page-elements
		refreshIntervalRow = (PrefOptionListRow) findViewById(R.id.AktualisierungsIntervall);
		feedsRow = (PrefArrayRow) findViewById(R.id.feedsArr);
		okButton = (Button) findViewById(R.id.ConfigOK);
		cancelButton = (Button) findViewById(R.id.ConfigCancel);
		PrefLinkRow appearanceRow = (PrefLinkRow) findViewById(R.id.AppearanceLink);
		PrefLinkRow expertRow = (PrefLinkRow) findViewById(R.id.ExpertFeaturesLink);
		PrefLinkRow backupRow = (PrefLinkRow) findViewById(R.id.BackupRestoreLink);
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		feedsRow.setActivity(this);
		feedsAdapter = new ConfigurationFeedChooser(this);
		populateViews();
		appearanceRow.setOnClickListener(appearanceListener);
		expertRow.setOnClickListener(expertListener);
		backupRow.setOnClickListener(backupListener);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		feedsRow.handleEntryResult(requestCode, data);
		if (requestCode == this.requestConfigurator) {
			if (data != null) {
				// This result replaces the whole widget object, so the widget id is set again on
				// the new one and the rows are refreshed. Only the presence of data is checked
				// here, not resultCode.
				widget = data.getExtras().getParcelable("WIDGETCONFIGURATOR");
				widget.appWidgetId = appWidgetId;
				this.populateViews();
			}
		}
		if (requestCode == this.requestAppearance) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Each appearance key is copied onto the widget. A missing int or boolean
					// extra reads as 0 or false and a missing string as null, and that overwrites
					// the stored value.
					Bundle extras = data.getExtras();
					widget.widgetCaption = extras.getString("WIDGETCAPTION");
					widget.isScrollable = extras.getBoolean("SCROLLABLE");
					widget.mainLayout = extras.getString("WIDGETBACKGROUND");
					widget.mainLayoutStructure = extras.getString("WIDGETLAYOUT");
					widget.categoryMode = extras.getString("CATEGORYMODE");
					widget.shownIcons = extras.getInt("SHOWNICONS");
					widget.bigButtons = extras.getBoolean("BIGBUTTONS");
					widget.widgetTitleTextsize = extras.getString("WIDGETTITLETEXTSIZE");
					widget.widgetTitleColor = extras.getInt("WIDGETTITLECOLOR");
					// Compared before the assignment below: with widget.imageSize 80, an extra of
					// "120" sets imageSizeChanged and "80" leaves it as it was. A missing or
					// non-numeric extra makes parseInt throw NumberFormatException.
					int imageSize = Integer.parseInt(extras.getString("IMAGESIZE"));
					this.imageSizeChanged = this.imageSizeChanged || widget.imageSize != imageSize;
					widget.imageSize = imageSize;
					widget.rowLayout = extras.getString("ROWLAYOUT");
					widget.newsEntryTitleTextsize = extras.getString("NEWSENTRYTITLETEXTSIZE");
					widget.newsEntryTitleColor = extras.getInt("NEWSENTRYTITLECOLOR");
					widget.newsEntrySummaryTextsize = extras.getString("NEWSENTRYSUMMARYTEXTSIZE");
					widget.newsEntrySummaryColor = extras.getInt("NEWSENTRYSUMMARYCOLOR");
					widget.newsEntryFooterTextsize = extras.getString("NEWSENTRYFOOTERTEXTSIZE");
					widget.newsEntryFooterColor = extras.getInt("NEWSENTRYFOOTERCOLOR");
				}
			}
		}

	}
	
  @Override
  public void onDestroy() {
        // Queues a tracker stop followed by a dispatch; both run later, in that order, on the
        // analytics executor thread.
        AnalyticsTracker.flush();
    	AnalyticsTracker.dispatch();
        super.onDestroy();
  }


	/**
	 * If the option list shows n/a for the stored interval, the interval is rounded down to whole
	 * hours by integer division, e.g. 5400/3600*3600 = 3600. Feeds are copied into the adapter's
	 * list, so row edits reach the widget only through storeViews.
	 */
	private void populateViews() {
		refreshIntervalRow.setValue("" + widget.refreshIntervall);
		if (this.refreshIntervalRow.getDisplayValue().equals("n/a"))
			this.refreshIntervalRow.setValue("" + widget.refreshIntervall/3600*3600);

		this.feedsAdapter.items.clear();
		this.feedsAdapter.items.addAll(widget.feeds);
		this.feedsRow.setEntries(feedsAdapter);
	}

	// Sets the canceled result, carrying the widget id
	static void setCanceledResult(ConfigurationCentral central) {
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, central.appWidgetId);
		central.setResult(RESULT_CANCELED, intent);
	}

	// Copies the refresh interval and the chosen feeds back into the widget
	static void storeViews(ConfigurationCentral central) {
		// The row's value text must be numeric, or parseInt throws NumberFormatException.
		central.widget.refreshIntervall = Integer.parseInt(central.refreshIntervalRow.getValue());
		central.widget.feeds.clear();
		// The widget's own list is cleared and refilled rather than replaced. toArray into a Feed
		// array throws ArrayStoreException if any adapter item is not a Feed.
		central.widget.feeds.addAll(Arrays.asList((Feed[]) central.feedsAdapter.items.toArray(new Feed[central.feedsAdapter.items.size()])));
	}
}
