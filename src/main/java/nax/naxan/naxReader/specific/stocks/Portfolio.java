/*
 * XML-mapped portfolio: a title, a currency, a display mode and a list of positions. Totals are
 * computed on each call from every position's amount, buying rate and current value, then turned
 * into HTML text by PortfolioFormat.
 */
package nax.naxan.naxReader.specific.stocks;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Portfolio {

	/**
	 * The showMode strings are stored in the XML and compared with equals in PortfolioManager, so
	 * changing their text stops saved portfolios from matching a mode.
	 */
	public static String SHOWMODE_PORTFOLIO = "Portfolio";
	public static String SHOWMODE_FIRSTSTOCKONLY = "First Stock Only";
	public static String SHOWMODE_MULTIPLESTOCKS = "Multiple Stocks";
	/**
	 * ARGB values; PortfolioFormat drops the alpha byte, so 0xFF00FF00 becomes #00ff00.
	 */
	public static int COLOR_POSITIVE = 0xFF00FF00;
	public static int COLOR_NEGATIVE = 0xFFFF0000;

	@Attribute(required = false)
	public String title = "";
	@Attribute(required = false)
	public String currency = "";
	@Attribute(required = false)
	public String showMode = SHOWMODE_MULTIPLESTOCKS;

	@ElementList(type = PortfolioPosition.class)
	public ArrayList<PortfolioPosition> positions = new ArrayList<PortfolioPosition>();

	private double calculateGain() {
		double gain = 0;
		for (PortfolioPosition pp : positions) {
			// 10 shares bought at 5 and now valued at 6 add (6 - 5) * 10 = 10 to the gain.
			gain += (pp.value - pp.buyingrate) * pp.amount;
		}
		return gain;
	}

	public final String formatValue() {
		double vallue = 0;
		for (PortfolioPosition pp : positions)
			vallue += pp.value * pp.amount;

		return PortfolioFormat.formatMoney(vallue, currency);
	}

	public final String formatGain() {
		return PortfolioFormat.formatSignedMoney(calculateGain(), currency, COLOR_POSITIVE, COLOR_NEGATIVE);
	}

	public final String formatPercentGain() {
		double gain = calculateGain();
		double basis = 0;
		for (PortfolioPosition pp : positions) {
			basis += pp.buyingrate * pp.amount;
		}
		// Gain over total cost, so 10 gained on a cost of 50 gives 0.2, shown as 20.00 %; with
		// zero cost the double division gives NaN or infinity.
		double percentGain = gain / basis;
		return PortfolioFormat.formatPercent(percentGain, COLOR_POSITIVE, COLOR_NEGATIVE);
	}
}
