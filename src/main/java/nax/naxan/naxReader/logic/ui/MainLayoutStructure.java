/*
 * Holds a fixed catalogue of main-screen layout presets, each pairing a layout resource with flags
 * for which parts of that screen are shown. The static block builds six presets once, at class
 * load, and registers each one in a key-indexed map and in an ordered list. Callers look a preset
 * up by its key with findByKey, or let forWidget choose one from a widget's configuration.
 */
package nax.naxan.naxReader.logic.ui;

import java.util.ArrayList;
import java.util.HashMap;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.model.PageFormat;

public final class MainLayoutStructure {
	/**
	 * Display name. It can differ from key, as in the three ">3.0" presets, and lookups never use
	 * it.
	 */
	public String name;
	public String key;
	public int layoutId;
	public boolean showStatusBar;
	public boolean showRefreshButton;
	public boolean showBigRefreshButton;
	public boolean showConfigureButton;
	public boolean showBigConfigureButton;
	public boolean showTitleBar;
	public boolean showCategories;
	public boolean showScrollButtons;
	/**
	 * In every preset exactly one of showRemoteList and showRowList is true, so each screen uses a
	 * single kind of list.
	 */
	public boolean showRemoteList;
	public boolean showRowList;
	/**
	 * Every preset gives showLoadingBar and showProgressBar the same value.
	 */
	public boolean showLoadingBar;
	public boolean showProgressBar;
	public boolean showMarkAllAsRead;
	public boolean showBigMarkAllAsRead;
	public boolean showHeaderImage;
	public boolean showFooterImage;
	public boolean showHeaderSeparator;


	/**
	 * Raw map from key to preset, so each lookup casts the entry back to MainLayoutStructure.
	 */
	private static HashMap presetsByKey = new HashMap();
	/**
	 * Presets in registration order: Standard, Standard Extended and Standard Pure, then the three
	 * Honeycomb keys.
	 */
	public static ArrayList<MainLayoutStructure> presets = new ArrayList<MainLayoutStructure>();


	static {
		// One local variable is reused for every preset. Each block must end with both put and
		// add, or that preset is reachable through only one of the two collections.
		MainLayoutStructure m = new MainLayoutStructure();
		m.name = "Standard";
		m.key = "Standard";
		m.layoutId = R.layout.main;
		m.showStatusBar = true;
		m.showRefreshButton = true;
		m.showBigRefreshButton = false;
		m.showConfigureButton = true;
		m.showBigConfigureButton = false;
		m.showTitleBar = true;
		m.showCategories = false;
		m.showScrollButtons = true;
		m.showRemoteList = false;
		m.showRowList = true;
		m.showLoadingBar = false;
		m.showProgressBar = false;
		m.showMarkAllAsRead = false;
		m.showBigMarkAllAsRead = false;
		m.showHeaderImage = true;
		m.showFooterImage = true;
		m.showHeaderSeparator = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Standard Extended";
		m.key = "Standard Extended";
		m.layoutId = R.layout.main_scr_extended;
		m.showStatusBar = true;
		m.showRefreshButton = true;
		m.showBigRefreshButton = true;
		m.showConfigureButton = true;
		m.showBigConfigureButton = true;
		m.showTitleBar = true;
		m.showCategories = true;
		m.showScrollButtons = false;
		m.showRemoteList = false;
		m.showRowList = true;
		m.showLoadingBar = true;
		m.showProgressBar = true;
		m.showMarkAllAsRead = true;
		m.showBigMarkAllAsRead = true;
		m.showHeaderImage = true;
		m.showFooterImage = true;
		m.showHeaderSeparator = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Standard Pure";
		m.key = "Standard Pure";
		m.layoutId = R.layout.main_scr_pure;
		m.showStatusBar = false;
		m.showRefreshButton = false;
		m.showBigRefreshButton = true;
		m.showConfigureButton = false;
		m.showBigConfigureButton = true;
		m.showTitleBar = false;
		m.showCategories = false;
		m.showScrollButtons = false;
		m.showRemoteList = false;
		m.showRowList = true;
		m.showLoadingBar = true;
		m.showProgressBar = true;
		m.showMarkAllAsRead = false;
		m.showBigMarkAllAsRead = true;
		m.showHeaderImage = false;
		m.showFooterImage = false;
		m.showHeaderSeparator = false;
		presetsByKey.put(m.key, m);
		presets.add(m);


		// From here on, key and name differ, so "Honeycomb Standard" finds this preset and
		// "Standard >3.0" does not.
		m = new MainLayoutStructure();
		m.name = "Standard >3.0";
		m.key = "Honeycomb Standard";
		m.layoutId = R.layout.main_a3_standard;
		m.showStatusBar = true;
		m.showRefreshButton = true;
		m.showBigRefreshButton = false;
		m.showConfigureButton = true;
		m.showBigConfigureButton = false;
		m.showTitleBar = true;
		m.showCategories = false;
		m.showScrollButtons = false;
		m.showRemoteList = true;
		m.showRowList = false;
		m.showLoadingBar = false;
		m.showProgressBar = false;
		m.showMarkAllAsRead = false;
		m.showBigMarkAllAsRead = false;
		m.showHeaderImage = true;
		m.showFooterImage = true;
		m.showHeaderSeparator = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Extended >3.0 ";
		m.key = "Honeycomb Extended";
		m.layoutId = R.layout.main_a3_extended;
		m.showStatusBar = true;
		m.showRefreshButton = true;
		m.showBigRefreshButton = true;
		m.showConfigureButton = true;
		m.showBigConfigureButton = true;
		m.showTitleBar = true;
		m.showCategories = true;
		m.showScrollButtons = false;
		m.showRemoteList = true;
		m.showRowList = false;
		m.showLoadingBar = true;
		m.showProgressBar = true;
		m.showMarkAllAsRead = true;
		m.showBigMarkAllAsRead = true;
		m.showHeaderImage = true;
		m.showFooterImage = true;
		m.showHeaderSeparator = true;
		presetsByKey.put(m.key, m);
		presets.add(m);

		m = new MainLayoutStructure();
		m.name = "Pure >3.0";
		m.key = "Honeycomb Pure";
		m.layoutId = R.layout.main_a3_pure;
		m.showStatusBar = false;
		m.showRefreshButton = false;
		m.showBigRefreshButton = true;
		m.showConfigureButton = false;
		m.showBigConfigureButton = true;
		m.showTitleBar = false;
		m.showCategories = false;
		m.showScrollButtons = false;
		m.showRemoteList = true;
		m.showRowList = false;
		m.showLoadingBar = true;
		m.showProgressBar = true;
		m.showMarkAllAsRead = false;
		m.showBigMarkAllAsRead = true;
		m.showHeaderImage = false;
		m.showFooterImage = false;
		m.showHeaderSeparator = false;
		presetsByKey.put(m.key, m);
		presets.add(m);

	}

	/**
	 * Returns null when no preset was registered under the given key.
	 */
	public static MainLayoutStructure findByKey(String key) {
		return (MainLayoutStructure) presetsByKey.get(key);
	}

	/**
	 * Picks a preset in priority order. An explicit key stored on the widget wins. Otherwise a
	 * non-scrollable widget gets Standard, an A3 page format gets Honeycomb Extended, and anything
	 * else gets Standard Extended.
	 */
	public static MainLayoutStructure forWidget(ConfiguratorWidget widget) {
		// An explicit key that matches no preset returns null here; it does not fall through to
		// the defaults below.
		if (widget.mainLayoutStructure != null)
			return (MainLayoutStructure) presetsByKey.get(widget.mainLayoutStructure);

		if (!widget.isScrollable)
			return (MainLayoutStructure) presetsByKey.get("Standard");

		// Once the first two checks have not returned, wmode must be non-null, since equals is
		// called on it.
		if (widget.wmode.equals(PageFormat.A3))
			return (MainLayoutStructure) presetsByKey.get("Honeycomb Extended");

		return (MainLayoutStructure) presetsByKey.get("Standard Extended");
	}


}
