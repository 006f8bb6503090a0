/*
 * Finds feed links for the page shown in ConfigurationXWebview and reports through the Handler
 * whether any exist. showHTML is a JavaScript bridge method: the page passes either tagged markers
 * for RSS, RDF and Atom roots or the full HTML. From these it fills links and posts
 * FeedsAvailableRunnableAlt or FeedResetRunnable. pushLinks instead takes a newline list of
 * href/title pairs. The links field is replaced by these calls and handed to the posted runnables
 * through this detector, so it is state shared between the bridge thread and the handler's thread.
 */
package nax.naxan.naxReader.configuration;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

final class FeedLinkDetector {
	/**
	 * Target for the result runnables, which run on this Handler's looper.
	 */
	private Handler handler;
	ConfigurationXWebview webview;
	/**
	 * These flags persist across showHTML calls, and each marker updates only its own flag, so a
	 * later <html> call still sees earlier results.
	 */
	private boolean atomFound;
	private boolean rssFound;
	private boolean rdfFound;
	private boolean htmlLinksFound;
	/**
	 * Current candidate list; pushLinks and the rss, rdf and html branches replace it with a new
	 * list, while the atom branch appends to it.
	 */
	ArrayList<ChoiceItem> links;

	public FeedLinkDetector(ConfigurationXWebview webview, Handler handler) {
		this.webview = webview;
		rssFound = false;
		atomFound = false;
		rdfFound = false;
		htmlLinksFound = false;
		this.handler = handler;
	}

	public final void pushLinks(String lines) {
		// Null or empty input leaves links unchanged and posts nothing.
		if (TextUtils.isEmpty(lines))
			return;

		// Lines alternate: href, then title
		BufferedReader reader = new BufferedReader(new StringReader(lines));
		links = new ArrayList<ChoiceItem>();
		try {
			// The runnable is posted before the list is filled and runs later on the handler's
			// thread.
			handler.post(new FeedsAvailableRunnable(this));

			while (true) {
				String href = reader.readLine();
				if (href == null)
					break;
				ChoiceItem item = new ChoiceItem();
				item.href = href;
				// A trailing href with no title line gets a null title, so "a\nT\nb" yields (a, T)
				// and (b, null).
				item.title = reader.readLine();

				links.add(item);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public final void showHTML(String html) {
		String url = null;
		// Exact-match markers: the Element form means the root element exists, the undefined form
		// means it does not.
		if (html.equals("<rss>[object Element]</rss>")) {
			links = new ArrayList<ChoiceItem>();
			ChoiceItem item = new ChoiceItem();
			// The current page is offered as the feed, with the same value as href and title.
			item.href = url = webview.urlBox.toString();
			item.title = url;
			links.add(item);
			rssFound = true;
		} else if (html.equals("<rss>undefined</rss>")) {
			links = new ArrayList<ChoiceItem>();
			rssFound = false;
		}

		if (html.equals("<rdf>[object Element]</rdf>")) {
			links = new ArrayList<ChoiceItem>();
			ChoiceItem item = new ChoiceItem();
			item.href = url = webview.urlBox.toString();
			item.title = url;
			links.add(item);
			rdfFound = true;
		} else if (html.equals("<rdf>undefined</rdf>")) {
			links = new ArrayList<ChoiceItem>();
			rdfFound = false;
		}

		// Unlike the rss and rdf branches, this one appends to the existing links instead of
		// starting a new list.
		if (html.equals("<atom>[object Element]</atom>")) {
			ChoiceItem item = new ChoiceItem();
			item.href = url = webview.urlBox.toString();
			item.title = url;
			links.add(item);
			atomFound = true;
		} else if (html.equals("<atom>undefined</atom>")) {
			atomFound = false;
		}

		// Reset on every call, so only an <html> payload can set it.
		htmlLinksFound = false;
		if (html.startsWith("<html>")) {
			links = checkForRSSAndAtomLinks(html);
			if (links.size() > 0) {
				htmlLinksFound = true;
			}
		}

		// Feeds are reported only for an <html> payload; a marker call on its own posts
		// FeedResetRunnable, though its flag still counts on the next <html> call.
		if (html.startsWith("<html>") && (rssFound || atomFound || rdfFound || htmlLinksFound)) {
			handler.post(new FeedsAvailableRunnableAlt(this));
		} else {
			handler.post(new FeedResetRunnable(this));
		}
	}

	/**
	 * Scans raw HTML for <link ...> tags, keeps those whose type is RSS or Atom, and resolves
	 * hrefs that start with '/' against the page's scheme and host.
	 */
	private ArrayList<ChoiceItem> checkForRSSAndAtomLinks(String html) {
		int s = 0;
		int e = 0;

		ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();

		String realUrlBase = webview.webView.getUrl();
		URL url = null;
		try {
			url = new URL(realUrlBase);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		// The base is cut to scheme and host when the address has a path.
		if (url != null && url.getPath() != null && !url.getPath().equals(""))
			realUrlBase = realUrlBase.substring(0, realUrlBase.indexOf(url.getPath(), realUrlBase.indexOf("//") + 2));

		while (true) {
			// Each search starts at the previous '>', so tags are visited in order; the loop ends
			// once no further "<link" or no closing '>' follows.
			s = html.indexOf("<link", e);
			e = html.indexOf(">", s);
			if (s >= 0 && e >= 0) {
				String link = html.substring(s, e);

				ChoiceItem item = new ChoiceItem();
				item.type = readAttribute(link, "type");
				item.title = readAttribute(link, "title");
				item.href = readAttribute(link, "href");
				if (item.href.startsWith("/"))
					item.href = realUrlBase + item.href;

				// Only these exact type values match; a tag without a type yields "" and is
				// skipped.
				if (item.type.equals("application/rss+xml") || item.type.equals("application/atom+xml")) {
					items.add(item);
				}
			} else {
				break;
			}
		}
		return items;
	}

	/**
	 * Returns the text between the first pair of double quotes after the first occurrence of the
	 * name, with HTML entities decoded, so title="A &amp; B" gives "A & B"; only double-quoted
	 * values are found.
	 */
	private String readAttribute(String fragment, String attribute) {
		// When the name is absent, s stays -1 and the result is "".
		int s = fragment.indexOf(attribute);
		if (s >= 0)
			s = fragment.indexOf("\"", s);
		int e = fragment.indexOf("\"", s + 1);
		String result = "";

		if (s >= 0 && e >= 0 && s < fragment.length() && e <= fragment.length())
			result = Html.fromHtml(fragment.substring(s + 1, e)).toString();

		return result;
	}
}
