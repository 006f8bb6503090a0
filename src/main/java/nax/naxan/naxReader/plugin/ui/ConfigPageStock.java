/*
 * Edits a single portfolio position that arrives as XML in EXTRA_ROWDATA together with an entry
 * id. onCreate parses it through PortfolioManager and fills five text rows. It finishes early with
 * a canceled result when the data is missing or unreadable. Pressing back runs saveValues, which
 * writes the rows into the position, turns it into XML again and returns RESULT_OK with the same
 * entry id and the new XML.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.preferences.PrefEditTextRow;
import nax.naxan.naxReader.preferences.ValueChangeListener;
import nax.naxan.naxReader.specific.stocks.PortfolioManager;
import nax.naxan.naxReader.specific.stocks.PortfolioPosition;

public class ConfigPageStock extends Activity implements ValueChangeListener {
	/**
	 * Set by any of the five rows once their listeners are registered.
	 */
	private boolean changed = false;

	private PrefEditTextRow symbolRow;

	private PrefEditTextRow currencyRow;
	private PrefEditTextRow amountRow;
	private PrefEditTextRow buyingRateRow;

	PrefEditTextRow titleRow;
	private PortfolioPosition position;

	private View.OnClickListener okListener = new StockCancelClickListener(this);
	private View.OnClickListener cancelListener = new StockOkClickListener(this);

	/**
	 * Stays -1 when the caller gives no id; it is returned unchanged in the result.
	 */
	private int entryId = -1;
	/**
	 * Holds the incoming position XML and is replaced by the new XML on save.
	 */
	private String rowData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Canceled is the default, so each early finish below reports cancel.
		this.setResult(RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			rowData = extras.getString("EXTRA_ROWDATA");
			entryId = extras.getInt("EXTRA_ENTRYID", -1);
		}

		// finish() does not return, so onCreate returns here rather than go on with rowData null.
		if (rowData == null) {
			this.finish();
			return;
		}

		this.setContentView(R.layout.configpagestock);
		symbolRow = (PrefEditTextRow) findViewById(R.id.StockSymbol);
		titleRow = (PrefEditTextRow) findViewById(R.id.Stocktitle);
		currencyRow = (PrefEditTextRow) findViewById(R.id.Currency);
		amountRow = (PrefEditTextRow) findViewById(R.id.Amount);
		buyingRateRow = (PrefEditTextRow) findViewById(R.id.BuyingRate);

		// If loading fails, the page finishes as for missing row data.
		try {
			position = PortfolioManager.loadPosition(rowData);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.finish();
			return;
		};

		symbolRow.setValue(position.symbol);
		titleRow.setValue(position.usertitle);
		currencyRow.setValue(position.currency);
		// Numbers are shown with Double.toString, e.g. an amount of 12 appears as "12.0".
		amountRow.setValue(Double.toString(position.amount));
		buyingRateRow.setValue(Double.toString(position.buyingrate));

		// Listeners are added only after the rows are filled, so the initial values do not set
		// changed.
		symbolRow.addChangeListener(this);
		titleRow.addChangeListener(this);
		currencyRow.addChangeListener(this);
		amountRow.addChangeListener(this);
		buyingRateRow.addChangeListener(this);

		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		symbolRow.setValueProvider(new StockValueCallback(this));
	}

	@Override
	public void onBackPressed() {
		// Back saves before finishing, so leaving this way returns the edited position.
		saveValues();
		finish();
	}

	@Override
	public final void onValueChanged(Object oldv, Object newv) {
		changed = true;
	}

	final void saveValues() {
		position.symbol = symbolRow.getValue();
		position.currency = currencyRow.getValue();

		// Accept a decimal comma and fall back to 0 like the buying rate
		String amountStr = amountRow.getValue();
		try {
			position.amount = Double.parseDouble(amountStr);
		}
		catch (Exception ex) {
			try {
				// E.g. "1,5" fails the first parse, becomes "1.5" and gives 1.5. "1.234,5" becomes
				// "1.234.5", fails again and gives 0, and a null value also ends at 0.
				position.amount = Double.parseDouble(amountStr.replaceAll(",", "."));
			}
			catch (Exception innerEx) {
				position.amount = 0;
			}
		}

		String rateStr = buyingRateRow.getValue();
		try {
			position.buyingrate = Double.parseDouble(rateStr);
		}
		catch (Exception ex) {
			try {
				double rate = Double.parseDouble(rateStr.replaceAll(",", "."));
				position.buyingrate = rate;
			}
			catch (Exception innerEx) {
				position.buyingrate = 0;
			}

		}

		position.usertitle = titleRow.getValue();

		try {
			// If this throws, rowData keeps its previous XML, so the result carries the position
			// as it was before these edits.
			rowData = PortfolioManager.positionToXml(position);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		};

		Intent result = new Intent();
		result.putExtra("EXTRA_ENTRYID", entryId);
		result.putExtra("EXTRA_ROWDATA", rowData);
		setResult(RESULT_OK, result);
	}
}
