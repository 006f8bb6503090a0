/*
 * Turns a stock portfolio, stored as XML in feed.feedSource, into a single report Article. getFeed
 * serializes an empty Portfolio as the starting source. loadItems loads the portfolio, updates its
 * quotes and builds one report, and getTitle lists the symbols of the positions. There is no Atom
 * or RSS parsing and no read-state refresh, and updateItems does nothing, so no cached items are
 * merged.
 */
package nax.naxan.naxReader.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.plugin.ui.ConfigPageStocks;
import nax.naxan.naxReader.specific.stocks.Portfolio;
import nax.naxan.naxReader.specific.stocks.PortfolioManager;
import nax.naxan.naxReader.specific.stocks.PortfolioPosition;
import nax.naxan.naxReader.source.FeedSource;

public final class StocksYahooPlugin extends FeedSource {

	public StocksYahooPlugin(final Context context) {
		super(context);
	}

	@Override
	public String getKind() {
		return "STOCKS_YAHOO";
	}

	@Override
	public String getKindName() {
		return context.getResources().getString(R.string.Stocks);
	}

	@Override
	public Class getTargetClass() {
		return ConfigPageStocks.class;
	}

	@Override
	public Feed getFeed() {
		final Feed f = new Feed();
		Portfolio p = new Portfolio();

		try {
			// If serialization fails, the error is only logged and feedSource keeps whatever value
			// Feed's constructor gave it.
			f.feedSource = PortfolioManager.portfolioToXml(p);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Resources res = context.getResources();

		f.category = res.getString(R.string.Stocks);
		f.displayName = res.getString(R.string.Stocks);
		f.feedKind = "STOCKS_YAHOO";
		// Images are off because the report is text only.
		f.showImages = false;
		f.showContent = true;
		f.preloadLinks = false;

		return f;
	}

	@Override
	public ArrayList loadItems(int appWidgetId, Feed feed) {
		ArrayList a = null;

		try {
			a = new ArrayList();

			Portfolio p = PortfolioManager.loadPortfolio(feed.feedSource);
			// The report is built only after updateQuotes returns, so on success the list holds
			// exactly one Article.
			a.add(PortfolioManager.forPortfolio(p).updateQuotes().buildReport());

			for (Article ar : (ArrayList<Article>) a) {
				ar.feedCategory = feed.category;
				ar.showContent = feed.showContent;
				// There is no feed URL to record, so realFeedUrl is set to the empty string.
				ar.realFeedUrl = "";
				ar.feedUuid = feed.uuid.toString();
				ar.displayFeedSource = feed.displayName;
				ar.setFeedColor(feed.feedColor);
				ar.appWidgetId = appWidgetId;
			}

		} catch (Exception e) {
			// Any failure while loading, quoting or building discards the list and returns one
			// error item with an empty URL.
			a = new ArrayList();
			a.add(WidgetUtils.createErrorMessage(context, e, appWidgetId, "", feed));
			e.printStackTrace();
		}

		return a;
	}

	@Override
	public ArrayList loadPage(int appWidgetId, Feed feed) {
		ArrayList a = new ArrayList();

		Category c = new Category(feed.category);
		c.name = feed.category;
		c.parent = Category.getRoot();

		a.add(c);

		return a;
	}

	@Override
	public void storeItems(Feed f, ArrayList ai) {
	}

	@Override
	public String getTitle(Feed feed) {
		Portfolio p = null;

		try {
			// Parse failures are silently ignored and leave p null, which falls through to the
			// display name or the localized label.
			p = PortfolioManager.loadPortfolio(feed.feedSource);
		} catch (Exception e) {
		}

		final Resources res = context.getResources();
		String title = "";

		// Priority goes positions, then displayName, then portfolio title, then label; for
		// example, positions AAA and BBB give the localized label followed by " (AAA, BBB)".
		if (p != null && p.positions.size() > 0) {
			ArrayList<String> symbs = new ArrayList<String>();

			for (final PortfolioPosition position : p.positions) {
				symbs.add(position.symbol);
			}

			title = res.getString(R.string.Stocks) + " (" + TextUtils.join(", ", symbs) + ")";
		} else if (!TextUtils.isEmpty(feed.displayName)) {
			title = feed.displayName;
		} else if (p != null && !TextUtils.isEmpty(p.title)) {
			// The portfolio's own title is used only when there are no positions and no display
			// name.
			title = p.title;
		} else {
			title = res.getString(R.string.Stocks);
		}

		return title;
	}

	@Override
	public void updateItems(ArrayList cachedItems, ArrayList mInstalledItems, ArrayList mInstalledLeft, ArrayList left, ArrayList mergedItems) {
	}
}
