/*
 * Value converter that starts an asynchronous StockCheckTask for the entered symbol and returns
 * null at once; a found title reaches the page's title row later through that task.
 */
package nax.naxan.naxReader.plugin.ui;

import nax.naxan.naxReader.preferences.ValueConverter;

final class StockValueCallback implements ValueConverter {
    private ConfigPageStock stock;

    StockValueCallback(ConfigPageStock stock) {
        this.stock = stock;
    }

    @Override
    public final String convert(String symbol)
    {
        StockCheckTask task=new StockCheckTask(stock);
        task.execute(new String[]{symbol});
        return null;
    }
}
