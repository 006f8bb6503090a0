/*
 * Holds one home-screen widget's settings and moves them between three forms. The first is XML
 * text through the Simple framework (toXml, fromXml). The second is an Android Parcel
 * (writeToParcel and the Parcel constructor, reached through CREATOR). The third is per-widget
 * keys in the shared "nax.naxan.naxReader" preferences (save, load). Every preference key ends in
 * "#" plus the widget id, which lets save purge a widget's old keys and lets loadAllConfigured
 * find widgets by their "Configured##id" flag. Each Feed in feeds is stored under its own index i,
 * as name#i#id. loadOrDefault wraps load and builds a screen-sized default when the flag is
 * missing.
 */
package nax.naxan.naxReader.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.logic.FeedException;
import nax.naxan.naxReader.logic.SortOrder;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.logic.ui.MainLayoutStructure;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.model.PageFormat;
import nax.naxan.naxReader.plugin.UuidMatcher;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

@Root
public class ConfiguratorWidget implements Parcelable {

	@Element
	public SortOrder sortOrder = SortOrder.DATE_ORDER;
	
	/**
	 * type=Feed tells the serializer each entry is a Feed; writeToParcel relies on the same thing
	 * when it copies the list into a Feed array.
	 */
	@ElementList(type=Feed.class)
	public List<Feed> feeds = new ArrayList();
	
	@Element
	public PageFormat wmode = PageFormat.Standard;
	


	/**
	 * Passed to WidgetUtils.getScreenWidthPercent in loadOrDefault; the starting value differs by
	 * path: 10 here, 25 in load when the key is missing, and 30 or an entry of the image size
	 * array in loadOrDefault.
	 */
	@Element 
	public int imageSize = 10;
	

	@Element(required=false) 
	public String mainLayout = "Standard";
	
	@Element(required=false) 
	public String rowLayout = "Standard";
	
	//formatierung
	@Element(required=false) 
	public String widgetTitleTextsize = "";
	@Element
	public int widgetTitleColor = Color.WHITE;

	@Element(required=false) 
	public String newsEntryTitleTextsize = "";
	@Element
	public int newsEntryTitleColor = Color.WHITE;

	@Element(required=false) 
	public String newsEntrySummaryTextsize = "";
	@Element
	public int newsEntrySummaryColor = Color.WHITE;
	
	@Element(required=false) 
	public String newsEntryFooterTextsize = "";
	@Element
	public int newsEntryFooterColor = Color.WHITE;

	/**
	 * Runs during field initialization, so forWidget sees this object with the fields declared
	 * above already set and every field declared below still zero, false or null.
	 */
	@Element(required=false) 
	public String mainLayoutStructure = MainLayoutStructure.forWidget(this).name;
	
	@Element(required=false) 
	public String categoryMode = "Show 3 categories";

	/**
	 * Kept and stored as a plain int; its default 0x7 has the lowest three bits set.
	 */
	@Element(required=false) 
	public int shownIcons = 0x7;
	
	@Element(required=false) 
	public boolean bigButtons = true;

	/**
	 * Has no initializer, so a new instance starts at 0; load falls back to 3 when the key is
	 * missing, and loadOrDefault sets 5400.
	 */
	@Element
	public int refreshIntervall;

	// don't serialize
	public int appWidgetId;
	
	@Element(required=false) 
	public String widgetCaption;
	
	@Element(required=false) 
	public String categoryFilter;

	@Element
	public boolean isScrollable;
	
	@Element(required=false) 
	public int nonScrollPaintMessageCount = 5;
	

	public ConfiguratorWidget() {}


	/**
	 * Android looks this creator up by the name CREATOR when it rebuilds this type from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new ConfiguratorWidgetCreator(); 

	@Override
	public int describeContents() {
		return 0;
	}
	
	public final String toXml() throws IOException, IllegalAccessException,
	InstantiationException, NoSuchMethodException,
	InvocationTargetException, XMLStreamException, ConvertException,
	PersistenceException, NodeException, XmlPullParserException, Exception {

		// Uses the same UuidMatcher as fromXml, so text written here is read back with matching
		// rules.
		Serializer serializer = new Persister(new UuidMatcher());
		StringWriter writer = new StringWriter();
		serializer.write(this, writer);
		
		return writer.toString();
		
	}
	

	public static ConfiguratorWidget fromXml(String xml)
			throws IOException, ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException, ParseException,
			ParserConfigurationException, XMLStreamException, ConvertException,
			PersistenceException, NodeException, SAXException, XmlPullParserException, Exception {

		Serializer serializer = new Persister(new UuidMatcher());
		// The false argument selects non-strict reading, so XML elements that have no matching
		// field do not fail the read.
		return serializer.read(ConfiguratorWidget.class, xml, false);	
		

	}	
	

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Values are written in a fixed order that the Parcel constructor reads back in exactly
		// the same order; changing a write here without the matching read shifts every value after
		// it.
		out.writeInt(appWidgetId);

		out.writeString(sortOrder.toString());
		out.writeString(widgetCaption);
		out.writeString(categoryFilter);
		// Two booleans are packed into one array; the reader allocates a length-2 array, and
		// Parcel.readBooleanArray requires the two lengths to match.
		out.writeBooleanArray(new boolean[] {isScrollable, bigButtons});
		out.writeInt(refreshIntervall);
		out.writeInt(imageSize);

		out.writeString(mainLayout);
		out.writeString(rowLayout);

		out.writeString(widgetTitleTextsize);
		out.writeInt(widgetTitleColor);
		out.writeString(newsEntryTitleTextsize);
		out.writeInt(newsEntryTitleColor);
		out.writeString(newsEntrySummaryTextsize);
		out.writeInt(newsEntrySummaryColor);
		out.writeString(newsEntryFooterTextsize);
		out.writeInt(newsEntryFooterColor);

		// Every element of feeds must be a Feed, or toArray throws ArrayStoreException.
		Parcelable[] aFeeds = feeds.toArray(new Feed[feeds.size()]);
		// Written as a Parcelable array so the constructor can read it back with Feed's class
		// loader.
		out.writeParcelableArray(aFeeds, 0);

		out.writeString(wmode.toString());
		out.writeString(mainLayoutStructure);
		out.writeString(categoryMode);
		
		out.writeInt(shownIcons);
		out.writeInt(nonScrollPaintMessageCount);
	}

	ConfiguratorWidget(Parcel parcel) {
		
		// Field initializers have already run before this body, so a value that is not read below
		// keeps its declared default.
		appWidgetId = parcel.readInt();

		try {
			// If the string is null or names no SortOrder constant, the exception is swallowed and
			// sortOrder keeps DATE_ORDER from its initializer.
			sortOrder = SortOrder.valueOf(parcel.readString());
		} catch (Exception e) {
		}
		
		widgetCaption = parcel.readString();
		categoryFilter = parcel.readString();

		boolean[] data = new boolean[2];
		parcel.readBooleanArray(data);
		isScrollable = data[0];
		bigButtons = data[1];

		refreshIntervall = parcel.readInt();
		imageSize = parcel.readInt();
		mainLayout = parcel.readString();
		rowLayout = parcel.readString();
		
		widgetTitleTextsize = parcel.readString();
		widgetTitleColor = parcel.readInt();
		newsEntryTitleTextsize = parcel.readString();
		newsEntryTitleColor = parcel.readInt();
		newsEntrySummaryTextsize = parcel.readString();
		newsEntrySummaryColor = parcel.readInt();
		newsEntryFooterTextsize = parcel.readString();
		newsEntryFooterColor = parcel.readInt();

		Parcelable[] aFeeds = parcel.readParcelableArray(Feed.class.getClassLoader());
		// A null array yields an empty list rather than a null field.
		feeds = new ArrayList();
		if (aFeeds!=null)
			for (Parcelable p : aFeeds) {
				feeds.add((Feed)p);
		}

		// This parse has no guard, so an unknown name throws out of the constructor.
		wmode = PageFormat.valueOf(parcel.readString());
		mainLayoutStructure = parcel.readString();
		categoryMode = parcel.readString();
		
		shownIcons = parcel.readInt();
		nonScrollPaintMessageCount = parcel.readInt();

	}

	
	/**
	 * Returns the result of the final commit only; the result of the removal commit before it is
	 * not checked.
	 */
	public final boolean save(final Context context, int wid) {

		SharedPreferences pf = context.getSharedPreferences("nax.naxan.naxReader", Context.MODE_MULTI_PROCESS);

		// remove old instances with same key
		Map<String, ?> allentries = pf.getAll();

		List<String> toRemove = new ArrayList();
		
		// Any key ending in "#" + wid belongs to this widget, covering both "name##wid" and
		// "name#i#wid"; e.g. for wid 12, "widgetUrl#3#12" and "Configured##12" match but
		// "Configured##112" does not.
		for (String key: allentries.keySet()) {
			if (key.endsWith("#" + wid)){
				toRemove.add(key);
			}
		}
		
		SharedPreferences.Editor editor = context.getSharedPreferences("nax.naxan.naxReader", Context.MODE_MULTI_PROCESS).edit();
		for (String rem: toRemove) {
			editor.remove(rem);
		}
		// The removal is committed before the new values are written, so a widget that now has
		// fewer feeds loses its old higher-index feed keys; without this, load would keep reading
		// them, since it stops only at the first missing index.
		editor.commit();

			
		// save entries
		editor = context.getSharedPreferences("nax.naxan.naxReader", Context.MODE_MULTI_PROCESS).edit();

		// load and loadAllConfigured test this flag first, and without it the other keys are
		// ignored.
		editor.putBoolean("Configured##"+wid, true);
		
		editor.putString("sortOrder##"+wid, sortOrder.toString());
		
		editor.putString("widgetCaption##"+wid, widgetCaption);
		editor.putString("categoryFilter##"+wid, categoryFilter);
		editor.putBoolean("Scrollable##"+wid, isScrollable);
		editor.putInt("refreshIntervall##"+wid, refreshIntervall);
		editor.putInt("imageSize##"+wid, imageSize);

		editor.putString("mainLayout##"+wid, mainLayout);
		editor.putString("rowLayout##"+wid, rowLayout);

		editor.putString("widgetTitleTextsize##"+wid, widgetTitleTextsize);
		editor.putInt("widgetTitleColor##"+wid, widgetTitleColor);
		editor.putString("newsEntryTitleTextsize##"+wid, newsEntryTitleTextsize);
		editor.putInt("newsEntryTitleColor##"+wid, newsEntryTitleColor);
		editor.putString("newsEntrySummaryTextsize##"+wid, newsEntrySummaryTextsize);
		editor.putInt("newsEntrySummaryColor##"+wid, newsEntrySummaryColor);
		editor.putString("newsEntryFooterTextsize##"+wid, newsEntryFooterTextsize);
		editor.putInt("newsEntryFooterColor##"+wid, newsEntryFooterColor);
		
		editor.putString("widgetMode##"+wid, wmode.toString());

		editor.putString("mainLayoutStructure##"+wid, mainLayoutStructure);
		editor.putString("categoryMode##"+wid, categoryMode);
		
		editor.putInt("shownIcons##"+wid, shownIcons);
		editor.putBoolean("bigButtons##"+wid, bigButtons);
		editor.putInt("nonScrollPaintMessageCount##"+wid, nonScrollPaintMessageCount);
		
		// Feed indices are written from 0 with no gaps, which matches load reading upward from 0
		// until a widgetUrl key is missing.
		for (int i=0; i<feeds.size(); i++) {

			Feed feed = feeds.get(i);
			
			editor.putString("widgetUrl#" + i + "#" + wid, feed.feedSource);
			editor.putString("category#" + i + "#" + wid, feed.category);
			editor.putString("displayName#" + i + "#" + wid, feed.displayName);
			editor.putBoolean("showImages#" + i + "#" + wid, feed.showImages);
			editor.putBoolean("showContent#" + i + "#" + wid, feed.showContent);
			// feedKind and uuid must be non-null here, because toString is called on both.
			editor.putString("feedKind#" + i + "#" + wid, feed.feedKind.toString());
			editor.putInt("feedColor#" + i + "#" + wid, feed.feedColor);
			editor.putBoolean("preloadLinks#" + i + "#" + wid, feed.preloadLinks);
			editor.putString("googleReaderEmail#" + i + "#" + wid, feed.googleReaderEmail);
			editor.putString("googleReaderPassword#" + i + "#" + wid, feed.googleReaderPassword);
			editor.putInt("maxMessageCount#" + i + "#" + wid, feed.maxMessageCount);
			editor.putInt("maxWordCount#" + i + "#" + wid, feed.maxWordCount);
			editor.putString("Uuid#" + i + "#" + wid, feed.uuid.toString());

		}

		return editor.commit();
	}
	
	/**
	 * Collects a widget id from every "Configured##" key and then loads each one; a flag stored as
	 * false makes load throw FeedException, which is printed and skipped, so the list can be
	 * shorter than the number of flags.
	 */
	public static ArrayList<ConfiguratorWidget> loadAllConfigured(Context context) {

		SharedPreferences pf = context.getSharedPreferences("nax.naxan.naxReader", Context.MODE_MULTI_PROCESS);

		Map<String, ?> allentries = pf.getAll();

		ArrayList<Integer> widgetIds = new ArrayList();
		
		for (String key: allentries.keySet()) {
			
			if (key.startsWith("Configured##")) {
				
				// The text after the prefix must be an integer, e.g. "Configured##42" gives 42;
				// otherwise parseInt throws NumberFormatException out of this method.
				int widgetId = Integer.parseInt(key.substring("Configured##".length()));
				widgetIds.add(widgetId);
			}
		}
		
		ArrayList<ConfiguratorWidget> configs = new ArrayList();
		
		for (int widgetId: widgetIds) {
			
			try {
				configs.add(ConfiguratorWidget.load(context, widgetId));
			} catch (FeedException fe){
				fe.printStackTrace();
			}
		}
		return configs;
		
	}
	
	
		
	/**
	 * Returns the stored configuration, or, when load throws FeedException, a fresh default sized
	 * for the screen; either way appWidgetId is set to wid. The default is not saved here.
	 */
	public static ConfiguratorWidget loadOrDefault(final Context context, int wid, PageFormat wmode) {
		
		ConfiguratorWidget configuration = null;
		
		try {
			configuration = ConfiguratorWidget.load(context, wid);
					
		} catch (FeedException e) {
			configuration = new ConfiguratorWidget();
			
			// defaults
			configuration.isScrollable = ConfiguratorSettings.load(context).scrollableDefault;
			configuration.sortOrder = SortOrder.DATE_ORDER;
			configuration.refreshIntervall = 5400;
			
			Resources r = context.getResources();
			configuration.widgetCaption = r.getString(R.string.DefaultWidgetCaption);
			
			configuration.imageSize = 30;
			
			// pick the largest image size that still stays within the limit
			for (String chipSize: r.getStringArray(R.array.ImageSizesValue_Array)) {
				int iChipSize = Integer.parseInt(chipSize);
				if (WidgetUtils.getScreenWidthPercent(context, iChipSize)>130)
					break;
				
				configuration.imageSize = iChipSize;
			}

			
			configuration.mainLayoutStructure = MainLayoutStructure.findByKey("Standard Extended").key;
			
			// For A3 the widget becomes scrollable and uses the Honeycomb Extended structure,
			// overriding the scrollable default taken from ConfiguratorSettings.
			if (wmode == PageFormat.A3) {
				
				configuration.isScrollable = true;
				configuration.mainLayoutStructure = MainLayoutStructure.findByKey("Honeycomb Extended").key;
			}
			
			configuration.wmode = wmode;
			
		}

		configuration.appWidgetId = wid;
		return configuration;
	}

	public static ConfiguratorWidget load(final Context context, int wid) throws FeedException {
		
		SharedPreferences pf = context.getSharedPreferences("nax.naxan.naxReader", Context.MODE_MULTI_PROCESS);
		// Only this flag decides whether a stored configuration exists; a missing or false flag
		// throws FeedException, which loadOrDefault turns into defaults.
		boolean configured = pf.getBoolean("Configured##"+wid, false);
		if (!configured)
			throw new FeedException();

		ConfiguratorWidget confi = new ConfiguratorWidget();
		confi.appWidgetId = wid;
		try {

			// A missing key gives "", which valueOf rejects, so both missing and unknown values
			// fall back to DATE_ORDER.
			confi.sortOrder = SortOrder.valueOf(pf.getString("sortOrder##"+wid, ""));
				
		} catch (Exception e) {
			confi.sortOrder = SortOrder.DATE_ORDER;			
		}
		
		confi.refreshIntervall = pf.getInt("refreshIntervall##"+wid, 3);
		confi.widgetCaption = pf.getString("widgetCaption##"+wid, "");
		confi.categoryFilter = pf.getString("categoryFilter##"+wid, Category.getRoot().categoryId);
		confi.imageSize = pf.getInt("imageSize##"+wid, 25);

		confi.isScrollable = pf.getBoolean("Scrollable##"+wid, false);
		
		confi.mainLayout = pf.getString("mainLayout##"+wid, "");
		confi.rowLayout = pf.getString("rowLayout##"+wid, "");

		confi.widgetTitleTextsize = pf.getString("widgetTitleTextsize##"+wid, "");
		confi.widgetTitleColor = pf.getInt("widgetTitleColor##"+wid, Color.WHITE);
		confi.newsEntryTitleTextsize = pf.getString("newsEntryTitleTextsize##"+wid, "");
		confi.newsEntryTitleColor = pf.getInt("newsEntryTitleColor##"+wid, Color.WHITE);
		confi.newsEntrySummaryTextsize = pf.getString("newsEntrySummaryTextsize##"+wid, "");
		confi.newsEntrySummaryColor = pf.getInt("newsEntrySummaryColor##"+wid, Color.WHITE);
		confi.newsEntryFooterTextsize = pf.getString("newsEntryFooterTextsize##"+wid, "");
		confi.newsEntryFooterColor = pf.getInt("newsEntryFooterColor##"+wid, Color.WHITE);
		
		// This parse has no guard, so a stored name that is not a PageFormat constant throws
		// IllegalArgumentException out of load.
		confi.wmode = PageFormat.valueOf(pf.getString("widgetMode##"+wid, PageFormat.Standard.toString()));
		
		confi.mainLayoutStructure = pf.getString("mainLayoutStructure##"+wid, "Standard");
		confi.categoryMode = pf.getString("categoryMode##"+wid, "Show 3 categories");

		confi.shownIcons = pf.getInt("shownIcons##"+wid, 0x7);
		confi.bigButtons = pf.getBoolean("bigButtons##"+wid, true);
		confi.nonScrollPaintMessageCount = pf.getInt("nonScrollPaintMessageCount##"+wid, 5);

				
		List<Feed> feeds = new ArrayList();
		boolean anyMissingUuid = false;
		
		// Reads feeds at index 0, 1, 2 and so on, and stops at the first index with no widgetUrl
		// key, using "<<undefined>>" as the missing marker; entries after a gap are never read.
		for (int i=0; ;i++) {

			String url = pf.getString("widgetUrl#" + i + "#" + wid, "<<undefined>>");
			if (url.equals("<<undefined>>"))
				break;

			Feed feed = new Feed();
			
			feed.feedSource = pf.getString("widgetUrl#" + i + "#" + wid, "");
			feed.category = pf.getString("category#" + i + "#" + wid, "");
			feed.displayName = pf.getString("displayName#" + i + "#" + wid, "");
			feed.showImages = pf.getBoolean("showImages#" + i + "#" + wid, true);
			feed.showContent = pf.getBoolean("showContent#" + i + "#" + wid, true);
			feed.feedKind = pf.getString("feedKind#" + i + "#" + wid, "");
			feed.feedColor = pf.getInt("feedColor#" + i + "#" + wid, Color.CYAN);
			feed.preloadLinks = pf.getBoolean("preloadLinks#" + i + "#" + wid, false);
			feed.googleReaderEmail = pf.getString("googleReaderEmail#" + i + "#" + wid, "");
			feed.googleReaderPassword = pf.getString("googleReaderPassword#" + i + "#" + wid, "");
			feed.maxMessageCount = pf.getInt("maxMessageCount#" + i + "#" + wid, -1);
			feed.maxWordCount = pf.getInt("maxWordCount#" + i + "#" + wid, -1);

			
			// When the Uuid key is missing, the feed gets a random UUID that is not saved here, so
			// it changes on every load; the flag then calls sendClearMessagesAction for this
			// widget with a null feed.
			if (!pf.contains("Uuid#" + i + "#" + wid)) 
				anyMissingUuid = true;

			feed.uuid = UUID.fromString(pf.getString("Uuid#" + i + "#" + wid, UUID.randomUUID().toString()));
			
			feeds.add(feed);			
		}

		confi.feeds = feeds;

		if (anyMissingUuid) {
			WidgetUtils.sendClearMessagesAction(context, wid, (Feed) null);
		}
		
		return confi;

	}

}
