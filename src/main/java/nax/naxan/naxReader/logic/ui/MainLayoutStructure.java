package nax.naxan.naxReader.logic.ui;

import java.util.ArrayList;
import java.util.HashMap;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.model.PageFormat;

/**
 * Presets for the main widget layout: each pairs a layout resource with the set of elements it
 * shows. Instances are shared from the static tables below, so changing a field changes it for
 * every user of that preset.
 */
public final class MainLayoutStructure {
	public String name;
	public String key;
	public int layoutId;
	public boolean showThumbnails;
	public boolean showSummary;
	public boolean fullWidth;
	public boolean showDivider;
	public boolean hideToolbar;
	public boolean showTitleBar;
	public boolean showAuthor;
	public boolean compactRows;
	public boolean showDate;
	public boolean showSource;
	public boolean showFooter;
	public boolean showCounter;
	public boolean showLinks;
	public boolean showTags;
	public boolean showMenu;
	public boolean showSearch;
	public boolean showSettings;


	/**
	 * Keyed by key, not by display name; the two differ for the ">3.0" presets, so lookups must
	 * use the key.
	 */
	private static HashMap presetsByKey = new HashMap();
	/**
	 * Registration order, which is the order callers walking this list see.
	 */
	public static ArrayList<MainLayoutStructure> presets = new ArrayList<MainLayoutStructure>();


	static {
		// Each preset is written to both tables; a key reused later would replace the map entry
		// but leave both objects in the list.
		MainLayoutStructure m = new MainLayoutStructure();
		m.name = "Standard";
		m.key = "Standard";
		m.layoutId = R.layout.main;
		m.showThumbnails = true;
		m.showSummary = true;
		m.fullWidth = false;
		m.showDivider = true;
		m.hideToolbar = false;
		m.showTitleBar = true;
		m.showAuthor = false;
		m.compactRows = true;
		m.showDate = false;
		m.showSource = true;
		m.showFooter = false;
		m.showCounter = false;
		m.showLinks = false;
		m.showTags = false;
		m.showMenu = true;
		m.showSearch = true;
		m.showSettings = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Standard Extended";
		m.key = "Standard Extended";
		m.layoutId = R.layout.main_scr_extended;
		m.showThumbnails = true;
		m.showSummary = true;
		m.fullWidth = true;
		m.showDivider = true;
		m.hideToolbar = true;
		m.showTitleBar = true;
		m.showAuthor = true;
		m.compactRows = false;
		m.showDate = false;
		m.showSource = true;
		m.showFooter = true;
		m.showCounter = true;
		m.showLinks = true;
		m.showTags = true;
		m.showMenu = true;
		m.showSearch = true;
		m.showSettings = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Standard Pure";
		m.key = "Standard Pure";
		m.layoutId = R.layout.main_scr_pure;
		m.showThumbnails = false;
		m.showSummary = false;
		m.fullWidth = true;
		m.showDivider = false;
		m.hideToolbar = true;
		m.showTitleBar = false;
		m.showAuthor = false;
		m.compactRows = false;
		m.showDate = false;
		m.showSource = true;
		m.showFooter = true;
		m.showCounter = true;
		m.showLinks = false;
		m.showTags = true;
		m.showMenu = false;
		m.showSearch = false;
		m.showSettings = false;
		presetsByKey.put(m.key, m);
		presets.add(m);


		m = new MainLayoutStructure();
		m.name = "Standard >3.0";
		m.key = "Honeycomb Standard";
		m.layoutId = R.layout.main_a3_standard;
		m.showThumbnails = true;
		m.showSummary = true;
		m.fullWidth = false;
		m.showDivider = true;
		m.hideToolbar = false;
		m.showTitleBar = true;
		m.showAuthor = false;
		m.compactRows = false;
		m.showDate = true;
		m.showSource = false;
		m.showFooter = false;
		m.showCounter = false;
		m.showLinks = false;
		m.showTags = false;
		m.showMenu = true;
		m.showSearch = true;
		m.showSettings = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Extended >3.0 ";
		m.key = "Honeycomb Extended";
		m.layoutId = R.layout.main_a3_extended;
		m.showThumbnails = true;
		m.showSummary = true;
		m.fullWidth = true;
		m.showDivider = true;
		m.hideToolbar = true;
		m.showTitleBar = true;
		m.showAuthor = true;
		m.compactRows = false;
		m.showDate = true;
		m.showSource = false;
		m.showFooter = true;
		m.showCounter = true;
		m.showLinks = true;
		m.showTags = true;
		m.showMenu = true;
		m.showSearch = true;
		m.showSettings = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Pure >3.0";
		m.key = "Honeycomb Pure";
		m.layoutId = R.layout.main_a3_pure;
		m.showThumbnails = false;
		m.showSummary = false;
		m.fullWidth = true;
		m.showDivider = false;
		m.hideToolbar = true;
		m.showTitleBar = false;
		m.showAuthor = false;
		m.compactRows = false;
		m.showDate = true;
		m.showSource = false;
		m.showFooter = true;
		m.showCounter = true;
		m.showLinks = false;
		m.showTags = true;
		m.showMenu = false;
		m.showSearch = false;
		m.showSettings = false;
		presetsByKey.put(m.key, m);
		presets.add(m);

	}

	/**
	 * Returns null for an unknown or null key.
	 */
	public static MainLayoutStructure findByKey(String key) {
		return (MainLayoutStructure) presetsByKey.get(key);
	}

	/**
	 * An explicit choice on the widget wins even when it names no preset, in which case null is
	 * returned rather than a fallback.
	 */
	public static MainLayoutStructure forWidget(ConfiguratorWidget widget) {
		if (widget.mainLayoutStructure != null)
			return (MainLayoutStructure) presetsByKey.get(widget.mainLayoutStructure);

		// Non-scrollable widgets always get "Standard"; only scrollable ones are split by page
		// format.
		if (!widget.isScrollable)
			return (MainLayoutStructure) presetsByKey.get("Standard");

		// Throws NullPointerException if wmode is null on a scrollable widget without an explicit
		// preset.
		if (widget.wmode.equals(PageFormat.A3))
			return (MainLayoutStructure) presetsByKey.get("Honeycomb Extended");

		return (MainLayoutStructure) presetsByKey.get("Standard Extended");
	}


}
