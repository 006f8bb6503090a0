/*
 * Holds reader-wide settings and rebuilds them from the shared preferences file. load scans every
 * stored key and collects the values of "feedUrlHistory##" and "googleNewsSearchHistory##" keys
 * into the two history lists, dropping duplicates. It then reads the scroll default, the ad-click
 * string and the browser mode, and last appends three built-in feed URLs.
 */
package nax.naxan.naxReader.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public final class ConfiguratorSettings {
	/**
	 * Raw list of URL strings; the stored entries keep the iteration order of the map returned by
	 * getAll.
	 */
	public ArrayList feedUrlHistory;
	public ArrayList googleNewsSearchHistory;
	public String adClicks;
	public boolean scrollableDefault;
	public BrowserMode browserMode;
	private int defaultTextSize;

	/**
	 * Defaults used when no preferences are read; load differs for browserMode, falling back to
	 * System instead of Internal.
	 */
	public ConfiguratorSettings() {
		this.feedUrlHistory = new ArrayList();
		this.googleNewsSearchHistory = new ArrayList();
		this.adClicks = "";
		this.scrollableDefault = true;
		this.browserMode = BrowserMode.Internal;
		this.defaultTextSize = 14;
	}

	public static ConfiguratorSettings load(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("nax.naxan.naxReader", Context.MODE_MULTI_PROCESS);
		ConfiguratorSettings settings = new ConfiguratorSettings();
		Map<String, ?> preferencesMap = sharedPreferences.getAll();
		// Copying the keys into an array makes the loop walk a fixed snapshot of the key set.
		String[] keys = preferencesMap.keySet().toArray(new String[preferencesMap.keySet().size()]);
		int keyCount = keys.length;

		for (int i = 0; i < keyCount; i++) {
			String key = keys[i];

			// The cast assumes each history value is a String; contains keeps duplicates out, so
			// two keys holding the same URL add it once.
			if ((key.startsWith("feedUrlHistory##")) && (!settings.feedUrlHistory.contains((String) preferencesMap.get(key)))) {
				settings.feedUrlHistory.add((String) preferencesMap.get(key));
			}

			if ((key.startsWith("googleNewsSearchHistory##")) && (!settings.googleNewsSearchHistory.contains((String) preferencesMap.get(key)))) {
				settings.googleNewsSearchHistory.add((String) preferencesMap.get(key));
			}

		}

		// When the key is absent this keeps the constructor's default of true.
		settings.scrollableDefault = sharedPreferences.getBoolean("ScrollableDefault", true);

		settings.adClicks = sharedPreferences.getString("adClicks", "");

		// System is set before the try, so a stored name that valueOf rejects leaves System in
		// place.
		settings.browserMode = BrowserMode.System;
		try {
			settings.browserMode = BrowserMode.valueOf(sharedPreferences.getString("browsermode", BrowserMode.System.toString()));
		} catch (Exception ignored) {
		}

		// The built-in feeds are added unconditionally, after all stored history entries.
		settings.feedUrlHistory.add("http://feeds.feedburner.com/blogspot/hsDu?format=xml");
		settings.feedUrlHistory.add("http://www.netzeitung.de/export/news/rss/titelseite.xml");
		settings.feedUrlHistory.add("http://rss.golem.de/rss.php?feed=ATOM1.0");

		return settings;
	}
}
