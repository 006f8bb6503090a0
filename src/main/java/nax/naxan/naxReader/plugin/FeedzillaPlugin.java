/*
 * Adapts a category-based article service to the widget's feed source interface. The feed's
 * feedSource holds a parameter serialized as XML that names a category and optionally a
 * subcategory, and both loadItems and getTitle decode it again on every call. loadItems fetches
 * the articles and copies each one into the app's own Article model, tagged with the feed's widget
 * id, uuid, category and color. loadPage exposes one category under the root, and storeItems and
 * updateItems do nothing.
 */
package nax.naxan.naxReader.plugin;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.DateParser;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.plugin.ui.ConfigPageFeedzilla;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.specific.Feedzilla.core.FeedZillaParameter;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Article;
import nax.naxan.naxReader.source.FeedSource;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public final class FeedzillaPlugin extends FeedSource {

	public FeedzillaPlugin(final Context context) {
		super(context);
	}

	@Override
	public String getKind() {
		return "FEEDZILLANEWSBROWSER";
	}

	@Override
	public String getKindName() {
		return context.getResources().getString(R.string.FeedzillaNewsBrowser);
	}

	@Override
	public Class getTargetClass() {
		return ConfigPageFeedzilla.class;
	}

	@Override
	public Feed getFeed() {
		// Returns a fresh template for a new feed of this kind; feedSource is not assigned here,
		// so loadItems and getTitle only work once it has been filled.
		final Feed f = new Feed();

		f.feedKind = "FEEDZILLANEWSBROWSER";
		f.category = "";
		f.displayName = "";
		f.showImages = true;
		f.showContent = false;
		f.preloadLinks = false;

		return f;
	}

	@Override
	public ArrayList loadPage(int appWidgetId, Feed feed) {
		ArrayList a = new ArrayList();

		// Builds a one-element list holding a category named after feed.category and parented to
		// the root category.
		Category c = new Category(feed.category);
		c.name = feed.category;
		c.parent = Category.getRoot();

		a.add(c);

		return a;
	}

	/**
	 * Reused across loadItems calls to turn each article's publishDate string into the date set on
	 * the item.
	 */
	private DateParser dateParser = new DateParser();

	@Override
	public ArrayList loadItems(int appWidgetId, Feed feed) {
		ArrayList a = new ArrayList();

		// Every failure is only logged, and the method returns whatever was added before the
		// exception: an empty list if decoding or fetching failed. Unlike the other plugins, no
		// error item is added.
		try {
			final FeedZillaParameter fzparam = FeedZillaParameter.fromXml(feed.feedSource);

			// A subcategory, when present, takes priority over the category; the result's articles
			// list is cast to the service's own Article type.
			for (Article article : (List<Article>) (fzparam.subcategory != null ? fzparam.subcategory.getArticles(fzparam) : fzparam.category.getArticles(fzparam)).articles) {
				// Fully qualified because the imported Article is the service model; this is the
				// widget's item type.
				nax.naxan.naxReader.model.Article item = new nax.naxan.naxReader.model.Article();
				item.appWidgetId = appWidgetId;
				item.feedUuid = feed.uuid.toString();
				item.feedCategory = feed.category;
				item.showContent = feed.showContent;
				item.displayFeedSource = feed.displayName;
				item.setFeedColor(feed.feedColor);

				item.setTitle(article.title);
				item.setSummary(article.summary);
				item.setImageLink(article.imageUrl);
				item.setLinks(article.url);
				item.setDate(dateParser.parse(article.publishDate));
				item.realFeedUrl = article.sourceUrl;
				item.googleSourceTitle = article.source;
				WidgetUtils.refreshReadState(context, item);

				a.add(item);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return a;
	}

	@Override
	public void storeItems(Feed f, ArrayList ai) {
	}

	@Override
	public String getTitle(Feed feed) {
		String title = "";

		try {
			// The title is "FZ " plus the subcategory's display name when a subcategory is set,
			// otherwise the category's display name; any failure while decoding or reading falls
			// back to "FZ" alone.
			final FeedZillaParameter rxParam = FeedZillaParameter.fromXml(feed.feedSource);

			if (rxParam.subcategory != null) {
				title = "FZ " + rxParam.subcategory.display_subcategory_name;
			} else {
				title = "FZ " + rxParam.category.display_category_name;
			}
		} catch (Exception e) {
			e.printStackTrace();
			title = "FZ";
		}

		return title;
	}

	@Override
	public void updateItems(ArrayList cachedItems, ArrayList mInstalledItems, ArrayList mInstalledLeft, ArrayList left, ArrayList mergedItems) {
	}

	public String getDisplayName() {
		return getKindName();
	}

	@Override
	public RowData getRowData() {
		// A new template Feed is returned as the RowData, so each call yields a separate object.
		return getFeed();
	}
}
