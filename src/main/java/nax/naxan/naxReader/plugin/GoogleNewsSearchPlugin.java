/*
 * Loads news search results: feed.feedSource and an entry limit are passed to
 * WidgetUtils.buildGoogleNewsUrl to build the request URL. The downloaded bytes are parsed as Atom
 * first and parsed again as RSS when Atom gives nothing usable. Each Article is then tagged with
 * the feed's settings, given an image link taken from its text when none was parsed, and reduced
 * to plain text. updateItems merges a fresh download with cached items: hash matches keep the
 * cached copy visible, and up to 20 unmatched leftovers are kept but hidden. Any load failure
 * becomes a single error Article.
 */
package nax.naxan.naxReader.plugin;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.parser.AtomHandler;
import nax.naxan.naxReader.parser.FeedParser;
import nax.naxan.naxReader.parser.RssHandler;
import nax.naxan.naxReader.plugin.ui.ConfigPageGoogleNewsSearch;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.source.FeedSource;

import org.jsoup.parser.Parser;

public final class GoogleNewsSearchPlugin extends FeedSource {

	public GoogleNewsSearchPlugin(final Context context) {
		super(context);
	}

	@Override
	public String getKind() {
		return "GOOGLE";
	}

	@Override
	public String getKindName() {
		return context.getResources().getString(R.string.GoogleNewsSearch);
	}

	@Override
	public Class getTargetClass() {
		return ConfigPageGoogleNewsSearch.class;
	}

	@Override
	public Feed getFeed() {
		final Feed f = new Feed();

		f.feedKind = "GOOGLE";
		f.category = "";
		f.displayName = "";
		f.showImages = true;
		f.showContent = false;
		f.preloadLinks = false;

		return f;
	}

	@Override
	public ArrayList loadItems(int appWidgetId, Feed feed) {
		ArrayList a = null;
		// Declared outside the try so the catch can pass the URL to the error message; it is still
		// null if building the URL threw.
		String url = null;

		try {
			// A maxMessageCount of zero or less asks the URL builder and the parsers for 20 entries.
			final int entriesToParse = feed.maxMessageCount > 0 ? feed.maxMessageCount : 20;

			url = WidgetUtils.buildGoogleNewsUrl(context, feed.feedSource, entriesToParse);
			final ByteArrayInputStream bais = WidgetUtils.downloadStream(url);
			FeedParser fp = new FeedParser(bais);
			AtomHandler ah = new AtomHandler();
			ah.setMaxEntries(entriesToParse);
			a = fp.parse(context, ah, appWidgetId);

			// fall back to RSS when Atom parsing yields nothing usable
			if (a.size() == 0 || (a.size() == 1 && ((Article) a.get(0)).isError())) {
				// The same FeedParser instance is parsed again, now with an RSS handler capped at
				// the same entry count.
				RssHandler rh = new RssHandler();
				rh.setMaxEntries(entriesToParse);
				a = fp.parse(context, rh, appWidgetId);
			}

			for (Article ar : (ArrayList<Article>) a) {
				ar.feedCategory = feed.category;
				ar.showContent = feed.showContent;
				// realFeedUrl is the built request URL, not the raw feedSource text.
				ar.realFeedUrl = url;
				ar.feedUuid = feed.uuid.toString();
				ar.displayFeedSource = feed.displayName;
				ar.setFeedColor(feed.feedColor);
				WidgetUtils.refreshReadState(context, ar);

				ar.appWidgetId = appWidgetId;

				// Image fallback chain of summary, then content, then description; each step runs
				// only while the link is still null or empty, so the first field that yields a URL
				// wins.
				if (ar.getImageLink() == null || ar.getImageLink().equals("")) ar.setImageLink(WidgetUtils.extractFirstImageUrl(ar.getSummary()));
				if (ar.getImageLink() == null || ar.getImageLink().equals("")) ar.setImageLink(WidgetUtils.extractFirstImageUrl(ar.getContent()));
				if (ar.getImageLink() == null || ar.getImageLink().equals("")) ar.setImageLink(WidgetUtils.extractFirstImageUrl(ar.getDescription()));

				// The image lookups above run before this step, so they still see the original
				// markup; jsoup's text() drops all tags, leaving only the text.
				if (ar.getSummary() != null) ar.setSummary(Parser.parse(ar.getSummary(), "").text());
				if (ar.getContent() != null) ar.setContent(Parser.parse(ar.getContent(), "").text());
			}

		} catch (Exception e) {
			// Any failure replaces partial results with a single error item built from the
			// exception, the URL and the feed.
			a = new ArrayList();
			a.add(WidgetUtils.createErrorMessage(context, e, appWidgetId, url, feed));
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
		// Both branches share the same prefix; the localized headlines label is used when
		// displayName is empty or null.
		return !TextUtils.isEmpty(feed.displayName) ? "Google News Search: " + feed.displayName : "Google News Search: " + context.getResources().getString(R.string.ShowHeadlines);
	}

	@Override
	public void updateItems(ArrayList cachedItems, ArrayList mInstalledItems, ArrayList mInstalledLeft, ArrayList left, ArrayList mergedItems) {
		// First pass: for each new item, the first cached item with an equal hash that is not yet
		// merged is kept instead of the new object. It is made visible again if hidden, with its
		// date marked estimated, and taken off both leftover lists.
		if (mInstalledItems != null) {
			for (Article article : (ArrayList<Article>) mInstalledItems) {
				for (Article existingArticle : (ArrayList<Article>) cachedItems) {
					// The contains check lets each cached item match at most one new item; for
					// example, two new items with the same hash and one cached copy give only one
					// merge.
					if (existingArticle.computeHash().equals(article.computeHash()) && !mergedItems.contains(existingArticle)) {
						if (existingArticle.visible == 0) {
							existingArticle.visible = 1;
							existingArticle.dateEstimated = true;
						}

						mInstalledLeft.remove(article);
						left.remove(existingArticle);

						mergedItems.add(existingArticle);
						WidgetUtils.refreshReadState(context, existingArticle);

						break;
					}
				}
			}
		}

		// Second pass: leftovers that are neither still-pending new items nor already merged are
		// kept but hidden. Error items are skipped and not counted, so with 25 eligible items only
		// the first 20 in list order are kept.
		int counter = 0;
		ArrayList expired = new ArrayList();

		// keep up to 20 older non-error items, marked as no longer visible
		for (Article existingArticle : (ArrayList<Article>) left) {
			if (mInstalledLeft.contains(existingArticle)) continue;
			if (mergedItems.contains(existingArticle)) continue;

			if (!existingArticle.isError()) {
				if (existingArticle.visible == 1) {
					existingArticle.visible = 0;
					existingArticle.dateEstimated = true;
				}

				expired.add(existingArticle);
				mergedItems.add(existingArticle);
				counter++;
			}

			if (counter >= 20) {
				break;
			}
		}

		// Removal is done after the loop, since removing from left inside its for-each would throw
		// ConcurrentModificationException; matching by entryId also drops any other leftover that
		// shares an id with a kept item.
		for (Article e : (ArrayList<Article>) expired) {
			for (Iterator<Article> iter = left.iterator(); iter.hasNext();) {
				Article a = iter.next();
				if (a.entryId.equals(e.entryId)) {
					iter.remove();
				}
			}
		}

	}

	public String getDisplayName() {
		// Delegates to the localized kind name.
		return getKindName();
	}

	@Override
	public RowData getRowData() {
		return getFeed();
	}
}
