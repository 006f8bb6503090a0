// Local stand-in for the Google News search feed (news.google.com/news?...&output=atom), for tests
// and runs here where the outside host cannot be reached. It answers from stubs/data/newssearch.txt:
// the items whose title or summary hold every word of q (all items when q is empty, the headlines
// mode), newest first, at most num of them, as an Atom feed.
package stubserver;

import static stubserver.StubServers.escape;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class NewsSearchStub implements HttpHandler {

	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/news")) {
			StubServers.send(exchange, 404, "text/plain", "Not found");
			return;
		}
		Map<String, String> params = StubServers.query(exchange);
		// Any output other than atom gets a 400 here, whereas the public news feed also answered
		// output=rss with an RSS document.
		if (!"atom".equals(params.get("output"))) {
			StubServers.send(exchange, 400, "text/plain", "Only output=atom is served here");
			return;
		}
		int num;
		try {
			num = Integer.parseInt(params.getOrDefault("num", "10"));
		} catch (NumberFormatException e) {
			num = 10;
		}
		String q = params.getOrDefault("q", "").trim();
		// Matching is plain lowercase substring containment of each word, so quotes, OR and minus
		// operators, which the public news search honours, are taken here as literal text.
		String[] terms = q.isEmpty() ? new String[0] : q.toLowerCase(Locale.ROOT).split("\\s+");

		// id|updated|title|link|source|summary
		List<String[]> items = new ArrayList<String[]>();
		for (String line : StubServers.dataLines("newssearch.txt")) {
			String[] item = line.split("\\|", -1);
			String text = (item[2] + " " + item[5]).toLowerCase(Locale.ROOT);
			boolean matches = true;
			for (String term : terms)
				matches &= text.contains(term);
			if (matches)
				items.add(item);
		}
		items.sort(Comparator.comparing((String[] item) -> Instant.parse(item[1])).reversed());
		if (items.size() > num)
			items = items.subList(0, Math.max(num, 0));

		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		xml.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
		xml.append("<generator>NFE/1.0</generator>");
		xml.append("<title>").append(escape(q.isEmpty() ? "Top Stories" : "\"" + q + "\"")).append(" - Google News</title>");
		xml.append("<link rel=\"alternate\" type=\"text/html\" href=\"http://news.google.com/news?hl=")
				.append(escape(params.getOrDefault("hl", ""))).append("&amp;q=").append(URLEncoder.encode(q, StandardCharsets.UTF_8)).append("\"/>");
		xml.append("<id>tag:news.google.com,2005:q=").append(escape(q)).append("</id>");
		xml.append("<updated>").append(items.isEmpty() ? Instant.now().toString() : Instant.parse(items.get(0)[1]).toString()).append("</updated>");
		for (String[] item : items) {
			xml.append("<entry>");
			xml.append("<id>tag:news.google.com,2005:cluster=").append(escape(item[0])).append("</id>");
			xml.append("<title type=\"html\">").append(escape(item[2] + " - " + item[4])).append("</title>");
			xml.append("<link rel=\"alternate\" type=\"text/html\" href=\"").append(escape(item[3])).append("\"/>");
			xml.append("<updated>").append(Instant.parse(item[1]).toString()).append("</updated>");
			xml.append("<content type=\"html\">").append(escape("<b>" + item[4] + "</b><br>" + item[5])).append("</content>");
			xml.append("</entry>");
		}
		xml.append("</feed>\n");
		StubServers.send(exchange, 200, "application/atom+xml", xml.toString());
	}
}
