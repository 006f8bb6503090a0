/*
 * A single holding in a portfolio. The annotated fields are user settings saved as XML attributes;
 * percentchange, title, value and valuedate carry no annotation, so the Persister does not write
 * them. PortfolioManager.updateQuotes fills them.
 */
package nax.naxan.naxReader.specific.stocks;

import java.util.Date;

import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class PortfolioPosition implements RowData {
	@Attribute(required = false)
	public String usertitle = "";
	@Attribute(required = false)
	public String symbol = "";
	@Attribute(required = false)
	public String currency = "";
	@Attribute
	public double amount;
	@Attribute
	public double buyingrate;

	public double percentchange;
	public String title;
	public double value;
	public Date valuedate;

	public PortfolioPosition() {
	}

	public PortfolioPosition(String usertitle, String symbol, String currency) {
		this.usertitle = usertitle;
		this.symbol = symbol;
		this.currency = currency;
		this.amount = 0;
		this.buyingrate = 0;
	}

	/**
	 * Uses this position's own currency, not the portfolio's.
	 */
	public final String formatValue() {
		return PortfolioFormat.formatMoney(value, currency);
	}

	public final String formatPercentChange() {
		return PortfolioFormat.formatPercent(percentchange, Portfolio.COLOR_POSITIVE, Portfolio.COLOR_NEGATIVE);
	}

	@Override
	public final String getKeyFor(ArrayRowEntry item) {
		return symbol;
	}

	/**
	 * The key is the position's full XML, so any change to a saved attribute changes the key; null
	 * is returned when serialization throws.
	 */
	@Override
	public final String getKey() {
		try {
			return PortfolioManager.positionToXml(this);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
