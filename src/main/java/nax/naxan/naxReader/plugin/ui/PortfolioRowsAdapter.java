/*
 * Supplies the positions list of ConfigPageStocks to a PrefArrayRow. Every item uses the same
 * StockPreferenceProvider entry, titled with the Stocks string, and findItem turns a position's
 * XML back into a PortfolioPosition. The list title and the intent configurer are both null.
 */
package nax.naxan.naxReader.plugin.ui;

import android.content.res.Resources;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.preferences.IntentConfigurer;
import nax.naxan.naxReader.preferences.ArrayRowModel;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;
import nax.naxan.naxReader.specific.stocks.PortfolioManager;
import nax.naxan.naxReader.specific.stocks.PortfolioPosition;
import nax.naxan.naxReader.specific.stocks.StockPreferenceProvider;

final class PortfolioRowsAdapter extends ArrayRowModel {
    private ConfigPageStocks page;
    private StockPreferenceProvider stocksRow;

    PortfolioRowsAdapter(ConfigPageStocks page, Resources resources) {
        this.page = page;
        stocksRow = new StockPreferenceProvider(resources.getString(R.string.Stocks));
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final ArrayList getItems() {
        ArrayList list = new ArrayList();
        // A new one-element list is built on each call.
        list.add(stocksRow);

        return list;
    }

    @Override
    public final ArrayRowEntry findEntry(RowData data) {
        // The data is ignored, so every position maps to the same entry.
        return stocksRow;
    }

    @Override
    public final RowData findItem(String  keyString) {
        PortfolioPosition position = null;
        try {
            position = PortfolioManager.loadPosition(keyString);
        }
        catch (Exception ex) {
            // On a parse failure the error is printed and null is returned.
            ex.printStackTrace();
        };
        return position;
    }

    @Override
    public final IntentConfigurer getIntentConfigurer() {
        return null;
    }
}
