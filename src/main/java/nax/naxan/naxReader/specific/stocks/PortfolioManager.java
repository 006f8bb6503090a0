/*
 * Builds a displayable Article from a Portfolio, refreshes its positions from a downloaded quote
 * CSV, and converts portfolios and positions to and from XML with the Simple XML Persister.
 * forPortfolio wraps a portfolio; updateQuotes fills each matching position's value, change, title
 * and date and returns this, so it can be chained before buildReport. buildReport reads those
 * fields and lays them out according to the portfolio's showMode. Quote dates are parsed with the
 * shared dateFormat and shifted from GMT-04:00 into the local zone.
 */
package nax.naxan.naxReader.specific.stocks;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.plugin.UuidMatcher;
import nax.naxan.naxReader.specific.GoogleReader.AuthException;

import org.apache.commons.lang.time.DateUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public final class PortfolioManager {

	/**
	 * US locale so that AM and PM parse as English markers.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
	private String openTag;
	private String closeTag;
	private Portfolio portfolio = null;

	private PortfolioManager(Portfolio portfolio) {
		this.portfolio = portfolio;
		// Each parenthesis is enclosed in colorTemplate, so it sits outside the colored span of
		// the value it wraps.
		this.openTag = PortfolioFormat.colorTemplate + "(" + PortfolioFormat.colorTemplate;
		this.closeTag = PortfolioFormat.colorTemplate + ")" + PortfolioFormat.colorTemplate;
	}

	public static PortfolioManager forPortfolio(Portfolio portfolio) {
		return new PortfolioManager(portfolio);
	}

	public final Article buildReport() {
		Article article = new Article();
		article.setTitle(portfolio.title);
		StringBuilder sb = new StringBuilder();

		Date today = new Date();

		// An unknown showMode matches no branch, leaving the plain title and an empty summary.
		if (portfolio.showMode.equals(Portfolio.SHOWMODE_PORTFOLIO)) {
			// show full portfolio
			article.setTitle(MessageFormat.format("{0}: {1} # {2} {3}", portfolio.title, portfolio.formatValue(),
					portfolio.formatGain(), openTag + portfolio.formatPercentGain()
							+ closeTag));

			for (PortfolioPosition pp : portfolio.positions) {
				// Positions quoted today show the time only; older quotes show the date instead.
				String last = MessageFormat.format("{0, time}", pp.valuedate);
				if (!DateUtils.isSameDay(pp.valuedate, today)) {
					last = MessageFormat.format("{0, date}", pp.valuedate);
				}
				sb.append(MessageFormat.format("{0}({1}): {2} {3} - {4}<br>", pp.usertitle, pp.symbol,
						pp.formatValue(), openTag + pp.formatPercentChange() + closeTag, last));
				article.addLink("http://finance.yahoo.com/q?s=" + pp.symbol);
			}
			// drop the trailing <br>
			if (sb.length() >= 4) {
				// Only runs when at least one position was appended, since each line ends with the
				// four characters <br>.
				sb.delete(sb.length() - 4, sb.length());
			}
		} else if (portfolio.showMode.equals(Portfolio.SHOWMODE_FIRSTSTOCKONLY)) {
			article.setTitle(portfolio.title);
			// show first stock only
			if (portfolio.positions.size() > 0) {
				PortfolioPosition pp = portfolio.positions.get(0);
				String last = MessageFormat.format("{0, time}", pp.valuedate);
				if (!DateUtils.isSameDay(pp.valuedate, today)) {
					last = MessageFormat.format("{0, date}", pp.valuedate);
				}
				// The pattern skips index {1}, so the symbol is passed but does not appear in the
				// title.
				article.setTitle(MessageFormat.format("{0}: {2} {3} - {4}", pp.usertitle, pp.symbol, pp.formatValue(),
						openTag + pp.formatPercentChange() + closeTag, last));
				article.setLinks("http://finance.yahoo.com/q?s=" + pp.symbol);
			}
		} else if (portfolio.showMode.equals(Portfolio.SHOWMODE_MULTIPLESTOCKS)) {
			article.setTitle(portfolio.title);
			// show all stocks one per line
			for (PortfolioPosition pp : portfolio.positions) {
				String last = MessageFormat.format("{0, time}", pp.valuedate);
				if (!DateUtils.isSameDay(pp.valuedate, today)) {
					last = MessageFormat.format("{0, date}", pp.valuedate);
				}
				sb.append(MessageFormat.format("{0}{1}: {2} {3} - {4}<br>", pp.usertitle, openTag + pp.symbol
						+ closeTag, pp.formatValue(), openTag + pp.formatPercentChange() + closeTag, last));
				article.addLink("http://finance.yahoo.com/q?s=" + pp.symbol);
			}
		}

		// In first-stock mode sb stays empty, so the summary is empty and the report is carried by
		// the title.
		article.setSummary(sb.toString());
		article.setDate(new Date());
		return article;
	}

	public final PortfolioManager updateQuotes() throws IOException, AuthException {
		String url;
		String symbolset;
		symbolset = "";
		for (PortfolioPosition pp : portfolio.positions) {
			String symbol = pp.symbol;
			if (!symbolset.equals(""))
				symbolset += "+";
			symbolset += symbol;
		}
		// Symbols are joined with plus signs, so AAPL and MSFT give s=AAPL+MSFT.
		url = "http://finance.yahoo.com/d/quotes.csv?s=" + symbolset + "&f=snl1p2d1t1";

		String csv = WidgetUtils.downloadText(url);
		CsvReader reader = new CsvReader(new StringReader(csv), (byte) 0);

		while (true) {
			String[] rawline = reader.readRecord();
			if (rawline == null)
				break;
			// Each record needs at least six fields: indexes 0, 1, 4 and 5 are read where no catch
			// covers an index error.
			String symbol = rawline[0];
			String title = rawline[1];
			double value = Double.NaN;
			try {
				value = Double.parseDouble(rawline[2]);
			} catch (Exception e) {
				// keep NaN when the price is not a number, so the other rows still update
			}
			double percentChange = Double.NaN;
			try {
				// "+1.25%" becomes 1.25 after the percent sign is removed, then 0.0125.
				percentChange = Double.parseDouble(rawline[3].replaceAll("%", "")) / 100;
			} catch (Exception e) {
				// keep NaN when the change is not a number
			}
			Date valuedate = parseQuoteDate(rawline);
			// Every position with this symbol gets the same quote; a symbol found in no position
			// gives an empty list and changes nothing.
			for (PortfolioPosition pp : findPositions(symbol, portfolio)) {
				if (pp == null)
					throw new RuntimeException("Symbol " + symbol + "not found in portfolio");
				pp.percentchange = percentChange;
				pp.title = title;
				pp.value = value;
				pp.valuedate = valuedate;
			}
		}

		return this;
	}

	private static ArrayList<PortfolioPosition> findPositions(String symbol, Portfolio portfolio) {
		ArrayList<PortfolioPosition> ret = new ArrayList<PortfolioPosition>();
		for (PortfolioPosition pp : portfolio.positions) {
			if (pp.symbol.equals(symbol))
				ret.add(pp);
		}
		return ret;
	}

	private Date parseQuoteDate(String[] rawline) {
		// Fallback of 1 January 1900 (the year argument counts from 1900), kept if parsing fails.
		Date ret = new Date(0, 0, 1);
		try {
			// The time comes as e.g. "4:00pm"; the last two characters are split off and
			// upper-cased so the "h:mm a" pattern can read "4:00 PM".
			String time = rawline[5].substring(0, rawline[5].length() - 2);
			String ampm = rawline[5].substring(rawline[5].length() - 2, rawline[5].length()).toUpperCase();
			ret = dateFormat.parse(rawline[4] + " " + time + " " + ampm);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// quote times are read as GMT-04:00; shift them to the local time zone
		ret.setTime(ret.getTime() - TimeZone.getTimeZone("GMT-04:00").getOffset(ret.getTime()));
		ret.setTime(ret.getTime() + TimeZone.getDefault().getOffset(ret.getTime())); // offset by local TimeZone

		return ret;
	}

	public static Portfolio loadPortfolio(String xml) throws IOException, ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
			ParseException, ParserConfigurationException, XMLStreamException, ConvertException, PersistenceException,
			NodeException, SAXException, XmlPullParserException, Exception {
		// The long throws list lets callers catch one Exception for any read or mapping failure.
		return new Persister(new UuidMatcher()).read(Portfolio.class, xml);
	}

	public static String portfolioToXml(Portfolio portfolio) throws IOException, IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException, XMLStreamException,
			ConvertException, PersistenceException, NodeException, XmlPullParserException, Exception {
		Serializer s = new Persister(new UuidMatcher());
		StringWriter sw = new StringWriter();
		s.write(portfolio, sw);
		return sw.toString();
	}

	public static PortfolioPosition loadPosition(String xml) throws IOException, ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
			ParseException, ParserConfigurationException, XMLStreamException, ConvertException, PersistenceException,
			NodeException, SAXException, XmlPullParserException, Exception {
		return new Persister(new UuidMatcher()).read(PortfolioPosition.class, xml);
	}

	public static String positionToXml(PortfolioPosition position) throws IOException, IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException, XMLStreamException,
			ConvertException, PersistenceException, NodeException, XmlPullParserException, Exception {
		Serializer s = new Persister(new UuidMatcher());
		StringWriter sw = new StringWriter();
		s.write(position, sw);
		return sw.toString();
	}
}
