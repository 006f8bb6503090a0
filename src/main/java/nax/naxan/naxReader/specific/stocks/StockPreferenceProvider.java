/*
 * Describes the stock row type for preferences: a label given at construction, ConfigPageStock as
 * its page class, and an empty PortfolioPosition as each new row's data.
 */
package nax.naxan.naxReader.specific.stocks;

import nax.naxan.naxReader.plugin.ui.ConfigPageStock;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;

/**
 * Implements Item type for Stocks
 * 
 */
public final class StockPreferenceProvider implements ArrayRowEntry {
	private String name;

	public StockPreferenceProvider(String name) {
		this.name = name;
	}

	@Override
	public final String getLabel() {
		return name;
	}

	@Override
	public final Class getTargetClass() {
		return ConfigPageStock.class;
	}

	@Override
	public final RowData getRowData() {
		// A new instance on each call, with empty strings and zero amount and buying rate.
		return new PortfolioPosition();
	}
}
