/*
 * Turns numbers into HTML text for the stock views. Percentages and signed amounts are wrapped in
 * a font tag whose color depends on the sign, and plain amounts get the currency appended.
 */
package nax.naxan.naxReader.specific.stocks;

import java.text.DecimalFormat;

public final class PortfolioFormat {

	/**
	 * The % suffix makes DecimalFormat multiply by 100, so 0.0523 prints as 5.23 %.
	 */
	private static DecimalFormat percentFormat = new DecimalFormat("#0.00 %");
	/**
	 * Grouped with two decimals: 1234567.8 prints as 1,234,567.80.
	 */
	private static DecimalFormat moneyFormat = new DecimalFormat("###,###,###,##0.00");
	private static String redTemplate = "</font><font color=red>";
	private static String greenTemplate = "</font><font color=green>";
	/**
	 * Appended unchanged after each colored value; nothing in this class replaces its placeholder.
	 */
	public static String colorTemplate = "</font><font color=REPLACECOLOR>";

	public static String formatPercent(double percent, int color_positive, int color_negative) {
		// Zero counts as positive and gets the positive color.
		if (percent >= 0) {
			// Hex is zero-padded to six digits: green 0x00FF00 becomes "#00ff00".
			String color = String.format("#%06x", color_positive & 0xFFFFFF);
			return greenTemplate.replaceAll("green", color) + percentFormat.format(percent) + colorTemplate;
		} else {
			String color = String.format("#%06x", color_negative & 0xFFFFFF);
			return redTemplate.replaceAll("red", color) + percentFormat.format(percent) + colorTemplate;
		}
	}

	public static String formatMoney(double value, String currency) {
		return moneyFormat.format(value) + " " + currency;
	}

	public static String formatSignedMoney(double value, String currency, int color_positive, int color_negative) {
		if (value >= 0) {
			String color = String.format("#%06x", color_positive & 0xFFFFFF);
			// Only positive values get an explicit plus; DecimalFormat already puts the minus on
			// negative ones.
			return greenTemplate.replaceAll("green", color) + "+" + moneyFormat.format(value) + " " + currency
					+ colorTemplate;
		} else {

			String color = String.format("#%06x", color_negative & 0xFFFFFF);
			return redTemplate.replaceAll("red", color) + moneyFormat.format(value) + " " + currency + colorTemplate;
		}
	}
}
