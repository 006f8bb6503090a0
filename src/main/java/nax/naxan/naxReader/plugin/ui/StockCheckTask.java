/*
 * Checks a stock symbol in the background and reports the outcome on the stock configuration page.
 * onPreExecute shows a spinner dialog, doInBackground runs lookupStock off the UI thread, and
 * onPostExecute fills the title row or shows a not-found toast, then dismisses the dialog. The two
 * sides share only the result list built by lookupStock.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.specific.stocks.Portfolio;
import nax.naxan.naxReader.specific.stocks.PortfolioManager;
import nax.naxan.naxReader.specific.stocks.PortfolioPosition;

final class StockCheckTask extends AsyncTask
{
    private ProgressDialog progressDialog;
    private ConfigPageStock stock;

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast holds because StockValueCallback passes a String[] to execute, which arrives
        // here unchanged as the varargs array.
        return lookupStock((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Result layout: index 0 is the symbol, 1 the found flag, and 2 the title only when found.
        // For example, ["ABC", false] skips the title read.
        ArrayList results=(ArrayList)result;
        String symbol=(String)results.get(0);
        if((Boolean)results.get(1)){
            String title=(String)results.get(2);
            stock.titleRow.setValue(title);
            Toast.makeText(stock, symbol + " ok", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(stock, symbol + " not found", Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
    }

    @Override
    protected final void onProgressUpdate(Object... _values) {
        Integer[] values=(Integer[])_values;
        progressDialog.setProgress(values[0]);
    }

    StockCheckTask(ConfigPageStock stock) {
        super();
        this.stock = stock;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(stock);
        progressDialog.setTitle(stock.getResources().getString(R.string.CheckingStockSymbol));
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    /**
     * Quotes a one-position portfolio holding just the symbol. Any exception from updateQuotes
     * counts as not found, as does a position whose title is still null after the update.
     */
    private static ArrayList lookupStock(String... params){
        ArrayList results=new ArrayList();

        String symbol=params[0];
        results.add(symbol);

        Portfolio portfolio=new Portfolio();
        portfolio.positions.add(new PortfolioPosition("", symbol, ""));
        try{
            PortfolioManager.forPortfolio(portfolio).updateQuotes();
        }catch (Exception e){
            e.printStackTrace();
            results.add(false);
            return results;
        }
        PortfolioPosition pos=portfolio.positions.get(0);
        if(pos.title != null){
            results.add(true);
            results.add(pos.title);
        }else{
            results.add(false);
        }
        return results;
    }
}
