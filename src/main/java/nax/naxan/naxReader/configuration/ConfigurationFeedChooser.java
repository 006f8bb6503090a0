/*
 * Row model that offers every plugin in the PluginRegistry as a feed type and maps stored keys to
 * Feed values and plugins. findItem parses a saved key into a Feed, findEntry looks up the plugin
 * for that Feed, and getIntentConfigurer adds the central screen's widget id to launched intents.
 */
package nax.naxan.naxReader.configuration;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.source.PluginRegistry;
import nax.naxan.naxReader.preferences.IntentConfigurer;
import nax.naxan.naxReader.preferences.ArrayRowModel;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;

final class ConfigurationFeedChooser extends ArrayRowModel {
	/**
	 * The owning activity, which supplies the registry context, the string resources and the
	 * widget id.
	 */
	final ConfigurationCentral central;

	ConfigurationFeedChooser(ConfigurationCentral central) {
		super();

		this.central = central;
	}

	@Override
	public final ArrayRowEntry findEntry(RowData valueToLookup) {
		// The cast requires the RowData to be a Feed; any other type throws ClassCastException.
		return PluginRegistry.getInstance(this.central).findPlugin((Feed) valueToLookup);
	}

	@Override
	public final RowData findItem(String key) {
		return Feed.fromXml(key);
	}

	@Override
	public final ArrayList getItems() {
		ArrayList items = new ArrayList();
		// A new list is built on each call, so adding or removing items does not change the
		// registry's plugins list.
		items.addAll(PluginRegistry.getInstance(this.central).plugins);
		return items;
	}

	@Override
	public final String getTitle() {
		return this.central.getResources().getString(R.string.ChooseFeedType);
	}

	@Override
	public final IntentConfigurer getIntentConfigurer() {
		return new AppWidgetIdExtraSetter(this);
	}
}
