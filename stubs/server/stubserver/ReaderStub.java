/*
 * Local stand-in for the feed-reader service under https://www.google.com/reader and for the
 * ClientLogin sign-in service at https://www.google.com/accounts/ClientLogin, for tests and runs
 * here (the real services cannot be reached). stubserver.StubServers calls handle() for every
 * request to www.google.com. Subscriptions, folders, items and their read state come from
 * <stubs.dir>/data/reader.xml (stubs.dir defaults to "stubs"); edit-tag changes them in memory
 * only, and reset() reloads the file.
 *
 * Answered addresses, as the app's reader clients call them:
 *   POST /accounts/ClientLogin                    Email, Passwd -> "SID=..\nLSID=..\nAuth=..\n",
 *                                                 or 403 "Error=BadAuthentication"
 *   GET  /reader/api/0/token                      edit token (plain text, no line end)
 *   GET  /reader/atom/<stream id>?n=<count>       Atom with gr: source stream-id and title
 *   GET  /reader/api/0/subscription/list?output=json
 *   POST /reader/api/0/edit-tag                   i, a / r tags, T edit token -> "OK"
 * Every /reader/ address needs "Authorization: GoogleLogin auth=<token>" (or a Bearer / OAuth
 * header) with a token from ClientLogin or one listed valid in the data file; otherwise 401.
 */
package stubserver;

import static stubserver.StubServers.escape;
import static stubserver.StubServers.quote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReaderStub implements HttpHandler {

	static final String ITEM_PREFIX = "tag:google.com,2005:reader/item/";
	static final String READER_SCHEME = "http://www.google.com/reader/";
	static final String GR_NS = "http://www.google.com/schemas/reader/atom/";
	static final int DEFAULT_COUNT = 20;

	private static final Object LOCK = new Object();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static State state;

	public ReaderStub() {
	}

	/** Reloads the data file: drops edit-tag changes and issued sign-in and edit tokens. */
	public static void reset() {
		synchronized (LOCK) {
			state = State.load(dataFile());
		}
	}

	/** Read state of an item, by its 16 hex digit id or its full tag:google.com id. */
	public static boolean isRead(String itemId) {
		synchronized (LOCK) {
			State s = state();
			Item item = s.findItem(itemId);
			return item != null && item.tags.contains(s.stateTag("read"));
		}
	}

	static File dataFile() {
		return new File(System.getProperty("stubs.dir", "stubs") + "/data", "reader.xml");
	}

	private static State state() {
		if (state == null)
			state = State.load(dataFile());
		return state;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String rawPath = exchange.getRequestURI().getRawPath();
			Map<String, List<String>> params = new HashMap<String, List<String>>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			if (body.length > 0)
				parseForm(new String(body, StandardCharsets.UTF_8), params);

			synchronized (LOCK) {
				State s = state();
				if (rawPath.equals("/accounts/ClientLogin")) {
					clientLogin(exchange, s, method, params);
				} else if (rawPath.startsWith("/reader/")) {
					if (!s.isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
						exchange.getResponseHeaders().add("WWW-Authenticate",
								"GoogleLogin realm=\"https://www.google.com/accounts/ClientLogin\", service=\"reader\"");
						send(exchange, 401, "text/html; charset=UTF-8",
								"<HTML><HEAD><TITLE>Unauthorized</TITLE></HEAD><BODY><H1>Unauthorized</H1>"
										+ "<H2>Error 401</H2></BODY></HTML>\n");
					} else if (rawPath.equals("/reader/api/0/token")) {
						String token = s.newToken(32);
						s.editTokens.add(token);
						send(exchange, 200, "text/plain; charset=UTF-8", token);
					} else if (rawPath.startsWith("/reader/atom/")) {
						stream(exchange, s, method, rawPath.substring("/reader/atom/".length()), params);
					} else if (rawPath.equals("/reader/api/0/subscription/list")) {
						subscriptionList(exchange, s, method, params);
					} else if (rawPath.equals("/reader/api/0/edit-tag")) {
						editTag(exchange, s, method, params);
					} else {
						// Other endpoints of the public reader API, such as stream/contents,
						// unread-count, tag/list and mark-all-as-read, get this 404 here.
						send(exchange, 404, "text/plain; charset=UTF-8", "Not Found\n");
					}
				} else {
					send(exchange, 404, "text/plain; charset=UTF-8", "Not Found\n");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", "Internal Server Error\n");
		} finally {
			exchange.close();
		}
	}

	private void clientLogin(HttpExchange exchange, State s, String method, Map<String, List<String>> params)
			throws IOException {
		if (!method.equals("POST")) {
			send(exchange, 405, "text/plain; charset=UTF-8", "Error=BadRequest\n");
			return;
		}
		// Only Email and Passwd are read here. The service, accountType and source fields that the
		// public ClientLogin took are ignored, and this stub never answers Error=CaptchaRequired,
		// as the public one could.
		String email = first(params, "Email");
		String password = first(params, "Passwd");
		if (email == null || password == null || !password.equals(s.accounts.get(email.toLowerCase()))) {
			send(exchange, 403, "text/plain; charset=UTF-8", "Error=BadAuthentication\n");
			return;
		}
		String auth = s.newToken(48);
		s.signInTokens.add(auth);
		send(exchange, 200, "text/plain; charset=UTF-8",
				"SID=" + s.newToken(32) + "\nLSID=" + s.newToken(32) + "\nAuth=" + auth + "\n");
	}

	private void stream(HttpExchange exchange, State s, String method, String rawStreamId,
			Map<String, List<String>> params) throws IOException {
		if (!method.equals("GET")) {
			send(exchange, 405, "text/plain; charset=UTF-8", "Method Not Allowed\n");
			return;
		}
		String streamId = s.normalize(URLDecoder.decode(rawStreamId, "UTF-8"));
		// Only n is read here. The public atom API's continuation (c), exclude (xt), order (r) and
		// start-time (ot) parameters are ignored, and the feed never carries a gr:continuation, so
		// a client that pages through a stream gets a single page.
		int count = DEFAULT_COUNT;
		try {
			String n = first(params, "n");
			if (n != null && Integer.parseInt(n) > 0)
				count = Integer.parseInt(n);
		} catch (NumberFormatException e) {
		}

		String title;
		List<Item> selected = new ArrayList<Item>();
		String userPrefix = "user/" + s.userId + "/";
		if (streamId.equals(s.stateTag("reading-list"))) {
			title = s.userName + "'s reading list in Google Reader";
			selected.addAll(s.items.values());
		} else if (streamId.startsWith(userPrefix + "state/com.google/")) {
			title = s.userName + "'s " + streamId.substring(streamId.lastIndexOf('/') + 1) + " items in Google Reader";
			for (Item item : s.items.values())
				if (item.tags.contains(streamId))
					selected.add(item);
		} else if (streamId.startsWith(userPrefix + "label/")) {
			String label = streamId.substring((userPrefix + "label/").length());
			title = "\"" + label + "\" via " + s.userName + " in Google Reader";
			for (Item item : s.items.values())
				if (s.tagsOf(item).contains(streamId))
					selected.add(item);
		} else if (streamId.startsWith("feed/")) {
			Subscription sub = s.subscriptions.get(streamId);
			title = sub != null ? sub.title : streamId.substring("feed/".length());
			for (Item item : s.items.values())
				if (item.stream.equals(streamId))
					selected.add(item);
		} else {
			send(exchange, 400, "text/html; charset=UTF-8", "<HTML><BODY>Bad Request</BODY></HTML>\n");
			return;
		}

		Collections.sort(selected, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				return Long.compare(b.published, a.published);
			}
		});
		if (selected.size() > count)
			selected = selected.subList(0, count);

		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<feed xmlns:idx=\"urn:atom-extension:indexing\" xmlns:gr=\"").append(GR_NS)
				.append("\" idx:index=\"no\" gr:dir=\"ltr\" xmlns=\"http://www.w3.org/2005/Atom\">");
		xml.append("<generator uri=\"http://www.google.com/reader\">Google Reader</generator>");
		xml.append("<id>tag:google.com,2005:reader/").append(escape(streamId)).append("</id>");
		xml.append("<title>").append(escape(title)).append("</title>");
		xml.append("<author><name>").append(escape(s.userName)).append("</name></author>");
		long newest = selected.isEmpty() ? System.currentTimeMillis() : selected.get(0).updated;
		xml.append("<updated>").append(date(newest)).append("</updated>");
		for (Item item : selected)
			entry(xml, s, item);
		xml.append("</feed>\n");
		send(exchange, 200, "text/xml; charset=UTF-8", xml.toString());
	}

	private void entry(StringBuilder xml, State s, Item item) {
		Subscription sub = s.subscriptions.get(item.stream);
		xml.append("<entry gr:crawl-timestamp-msec=\"").append(item.published).append("\">");
		xml.append("<id gr:original-id=\"").append(escape(item.link)).append("\">")
				.append(ITEM_PREFIX).append(item.id).append("</id>");
		for (String tag : s.tagsOf(item)) {
			xml.append("<category term=\"").append(escape(tag)).append("\" scheme=\"").append(READER_SCHEME)
					.append("\" label=\"").append(escape(tag.substring(tag.lastIndexOf('/') + 1))).append("\"/>");
		}
		xml.append("<title type=\"html\">").append(escape(item.title)).append("</title>");
		xml.append("<published>").append(date(item.published)).append("</published>");
		xml.append("<updated>").append(date(item.updated)).append("</updated>");
		xml.append("<link rel=\"alternate\" href=\"").append(escape(item.link)).append("\" type=\"text/html\"/>");
		if (item.content != null)
			xml.append("<content xml:base=\"").append(escape(item.link)).append("\" type=\"html\">")
					.append(escape(item.content)).append("</content>");
		else if (item.summary != null)
			xml.append("<summary xml:base=\"").append(escape(item.link)).append("\" type=\"html\">")
					.append(escape(item.summary)).append("</summary>");
		if (item.author != null)
			xml.append("<author><name>").append(escape(item.author)).append("</name></author>");
		xml.append("<source gr:stream-id=\"").append(escape(item.stream)).append("\">");
		xml.append("<id>tag:google.com,2005:reader/").append(escape(item.stream)).append("</id>");
		xml.append("<title type=\"html\">").append(escape(sub != null ? sub.title : item.stream)).append("</title>");
		if (sub != null && sub.htmlUrl != null)
			xml.append("<link rel=\"alternate\" href=\"").append(escape(sub.htmlUrl)).append("\" type=\"text/html\"/>");
		xml.append("</source>");
		xml.append("</entry>");
	}

	private void subscriptionList(HttpExchange exchange, State s, String method, Map<String, List<String>> params)
			throws IOException {
		if (!method.equals("GET")) {
			send(exchange, 405, "text/plain; charset=UTF-8", "Method Not Allowed\n");
			return;
		}
		if (!"json".equals(first(params, "output"))) {
			send(exchange, 400, "text/html; charset=UTF-8", "<HTML><BODY>Bad Request</BODY></HTML>\n");
			return;
		}
		StringBuilder json = new StringBuilder("{\"subscriptions\":[");
		boolean firstSub = true;
		for (Subscription sub : s.subscriptions.values()) {
			if (!firstSub)
				json.append(',');
			firstSub = false;
			json.append("{\"id\":").append(quote(sub.id));
			json.append(",\"title\":").append(quote(sub.title));
			json.append(",\"categories\":[");
			boolean firstLabel = true;
			for (String label : sub.labels) {
				if (!firstLabel)
					json.append(',');
				firstLabel = false;
				json.append("{\"id\":").append(quote("user/" + s.userId + "/label/" + label))
						.append(",\"label\":").append(quote(label)).append('}');
			}
			json.append("],\"sortid\":").append(quote(sub.sortId));
			json.append(",\"firstitemmsec\":").append(quote(sub.firstItemMsec));
			if (sub.htmlUrl != null)
				json.append(",\"htmlUrl\":").append(quote(sub.htmlUrl));
			json.append('}');
		}
		json.append("]}");
		send(exchange, 200, "text/javascript; charset=UTF-8", json.toString());
	}

	private void editTag(HttpExchange exchange, State s, String method, Map<String, List<String>> params)
			throws IOException {
		if (!method.equals("POST")) {
			send(exchange, 405, "text/plain; charset=UTF-8", "Method Not Allowed\n");
			return;
		}
		String token = first(params, "T");
		if (token == null || !s.editTokens.contains(token)) {
			exchange.getResponseHeaders().add("X-Reader-Google-Bad-Token", "true");
			send(exchange, 400, "text/html; charset=UTF-8", "<HTML><BODY>Bad edit token</BODY></HTML>\n");
			return;
		}
		List<Item> targets = new ArrayList<Item>();
		// Only i, a, r and T are read. The s parameter that the public edit-tag took alongside
		// each i is ignored here, so an item is found by its id alone.
		List<String> ids = params.get("i");
		if (ids != null)
			for (String id : ids) {
				Item item = s.findItem(id);
				if (item == null) {
					send(exchange, 400, "text/html; charset=UTF-8", "<HTML><BODY>Unknown item</BODY></HTML>\n");
					return;
				}
				targets.add(item);
			}
		if (targets.isEmpty()) {
			send(exchange, 400, "text/html; charset=UTF-8", "<HTML><BODY>Missing item</BODY></HTML>\n");
			return;
		}
		for (Item item : targets) {
			List<String> added = params.get("a");
			if (added != null)
				for (String tag : added)
					item.tags.add(s.normalize(tag));
			List<String> removed = params.get("r");
			if (removed != null)
				for (String tag : removed)
					item.tags.remove(s.normalize(tag));
		}
		send(exchange, 200, "text/plain; charset=UTF-8", "OK");
	}

	private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		in.close();
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, List<String>> params) {
		if (text == null || text.length() == 0)
			return;
		for (String pair : text.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			name = URLDecoder.decode(name, StandardCharsets.UTF_8);
			value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			List<String> values = params.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				params.put(name, values);
			}
			values.add(value);
		}
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static String date(long millis) {
		return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(millis));
	}

	static final class Subscription {
		String id, title, htmlUrl, sortId, firstItemMsec;
		List<String> labels = new ArrayList<String>();
	}

	static final class Item {
		String id, stream, title, link, summary, content, author;
		long published, updated;
		Set<String> tags = new LinkedHashSet<String>();
	}

	/** Everything the service knows; edit-tag changes the items' tags in memory. */
	static final class State {
		String userId, userName;
		Map<String, String> accounts = new HashMap<String, String>();
		Set<String> validOAuthTokens = new HashSet<String>();
		Set<String> signInTokens = new HashSet<String>();
		Set<String> editTokens = new HashSet<String>();
		Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();
		Map<String, Item> items = new LinkedHashMap<String, Item>();

		static State load(File file) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				Element root = doc.getDocumentElement();
				State s = new State();
				s.userId = root.getAttribute("userId");
				s.userName = root.getAttribute("userName");
				NodeList list = root.getElementsByTagName("account");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					s.accounts.put(e.getAttribute("email").toLowerCase(), e.getAttribute("password"));
				}
				list = root.getElementsByTagName("oauthToken");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					if ("true".equals(e.getAttribute("valid")))
						s.validOAuthTokens.add(e.getAttribute("value"));
				}
				list = root.getElementsByTagName("subscription");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					Subscription sub = new Subscription();
					sub.id = e.getAttribute("id");
					sub.title = e.getAttribute("title");
					sub.htmlUrl = e.hasAttribute("htmlUrl") ? e.getAttribute("htmlUrl") : null;
					sub.sortId = e.getAttribute("sortid");
					sub.firstItemMsec = e.getAttribute("firstitemmsec");
					NodeList labels = e.getElementsByTagName("label");
					for (int j = 0; j < labels.getLength(); j++)
						sub.labels.add(labels.item(j).getTextContent().trim());
					s.subscriptions.put(sub.id, sub);
				}
				list = root.getElementsByTagName("item");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					Item item = new Item();
					item.id = e.getAttribute("id").toLowerCase();
					item.stream = e.getAttribute("stream");
					item.link = e.getAttribute("link");
					item.author = e.hasAttribute("author") ? e.getAttribute("author") : null;
					item.published = Instant.parse(e.getAttribute("published")).toEpochMilli();
					item.updated = e.hasAttribute("updated")
							? Instant.parse(e.getAttribute("updated")).toEpochMilli() : item.published;
					item.title = text(e, "title");
					item.summary = text(e, "summary");
					item.content = text(e, "content");
					if ("true".equals(e.getAttribute("read")))
						item.tags.add(s.stateTag("read"));
					if ("true".equals(e.getAttribute("starred")))
						item.tags.add(s.stateTag("starred"));
					s.items.put(item.id, item);
				}
				return s;
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + file, e);
			}
		}

		private static String text(Element parent, String name) {
			NodeList list = parent.getElementsByTagName(name);
			return list.getLength() == 0 ? null : list.item(0).getTextContent();
		}

		String stateTag(String name) {
			return "user/" + userId + "/state/com.google/" + name;
		}

		/** "user/-/..." stands for the signed-in user. */
		String normalize(String streamId) {
			return streamId.startsWith("user/-/") ? "user/" + userId + streamId.substring("user/-".length()) : streamId;
		}

		/** The item's categories: reading list, its subscription's folders, then its own tags. */
		Set<String> tagsOf(Item item) {
			Set<String> tags = new LinkedHashSet<String>();
			tags.add(stateTag("reading-list"));
			Subscription sub = subscriptions.get(item.stream);
			if (sub != null)
				for (String label : sub.labels)
					tags.add("user/" + userId + "/label/" + label);
			tags.addAll(item.tags);
			return tags;
		}

		Item findItem(String id) {
			String key = id.startsWith(ITEM_PREFIX) ? id.substring(ITEM_PREFIX.length()) : id;
			return items.get(key.toLowerCase());
		}

		boolean isAuthorized(String header) {
			if (header == null)
				return false;
			String token;
			if (header.startsWith("GoogleLogin auth="))
				token = header.substring("GoogleLogin auth=".length());
			else if (header.startsWith("Bearer ") || header.startsWith("OAuth "))
				token = header.substring(header.indexOf(' ') + 1);
			else
				return false;
			return signInTokens.contains(token) || validOAuthTokens.contains(token);
		}

		String newToken(int hexDigits) {
			StringBuilder sb = new StringBuilder();
			while (sb.length() < hexDigits)
				sb.append(Integer.toHexString(RANDOM.nextInt(16)));
			return sb.toString();
		}
	}
}
