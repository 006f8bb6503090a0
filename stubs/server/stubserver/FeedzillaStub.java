// Local stand-in for the Feedzilla news API (api.feedzilla.com/v1/...), for tests and runs here
// where the outside host cannot be reached. It answers from stubs/data/feedzilla.txt: cultures.json,
// categories.json?culture_code=.. (that culture's categories), categories/<id>/subcategories.json,
// categories/<id>[/subcategories/<id>]/articles.json?count=.. (the newest count articles) and
// articles/<id>/image.png (a small PNG of the article's colour, drawn at request time).
// An unknown culture, category, subcategory or article gets 404.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class FeedzillaStub implements HttpHandler {
	private static final String BASE = "http://api.feedzilla.com/v1";
	private static final DateTimeFormatter DATA_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US);
	private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StubServers.query(exchange);
		List<String[]> records = new ArrayList<String[]>();
		for (String line : StubServers.dataLines("feedzilla.txt"))
			records.add(line.split("\\|", -1));

		Matcher m;
		if (path.equals("/v1/cultures.json")) {
			// culture|culture_code|country_code|display_culture_name|english_culture_name
			List<String> cultures = new ArrayList<String>();
			for (String[] r : select(records, "culture", -1, null))
				cultures.add("{\"country_code\":" + StubServers.quote(r[2]) + ",\"culture_code\":" + StubServers.quote(r[1])
						+ ",\"display_culture_name\":" + StubServers.quote(r[3]) + ",\"english_culture_name\":" + StubServers.quote(r[4]) + "}");
			json(exchange, "[" + String.join(",", cultures) + "]");
		} else if (path.equals("/v1/categories.json")) {
			// Without a culture_code the first culture of the data is meant.
			String culture = params.getOrDefault("culture_code", "");
			if (culture.isEmpty())
				culture = select(records, "culture", -1, null).get(0)[1];
			// A culture is known by its record or by its categories (the app adds ja to the list itself).
			if (select(records, "culture", 1, culture).isEmpty() && select(records, "category", 1, culture).isEmpty()) {
				StubServers.send(exchange, 404, "text/plain", "Unknown culture " + culture);
				return;
			}
			// category|culture_code|category_id|display_category_name|english_category_name|url_category_name
			List<String> categories = new ArrayList<String>();
			for (String[] r : select(records, "category", 1, culture))
				categories.add("{\"category_id\":" + Integer.parseInt(r[2]) + ",\"display_category_name\":" + StubServers.quote(r[3])
						+ ",\"english_category_name\":" + StubServers.quote(r[4]) + ",\"url_category_name\":" + StubServers.quote(r[5]) + "}");
			json(exchange, "[" + String.join(",", categories) + "]");
		} else if ((m = Pattern.compile("/v1/categories/(\\d+)/subcategories\\.json").matcher(path)).matches()) {
			List<String[]> category = select(records, "category", 2, m.group(1));
			if (category.isEmpty()) {
				StubServers.send(exchange, 404, "text/plain", "Unknown category " + m.group(1));
				return;
			}
			// subcategory|category_id|subcategory_id|display_subcategory_name|english_subcategory_name|url_subcategory_name
			List<String> subcategories = new ArrayList<String>();
			for (String[] r : select(records, "subcategory", 1, m.group(1)))
				subcategories.add("{\"category_id\":" + Integer.parseInt(r[1]) + ",\"display_subcategory_name\":" + StubServers.quote(r[3])
						+ ",\"english_subcategory_name\":" + StubServers.quote(r[4]) + ",\"subcategory_id\":" + Integer.parseInt(r[2])
						+ ",\"url_subcategory_name\":" + StubServers.quote(r[5]) + "}");
			json(exchange, "[" + String.join(",", subcategories) + "]");
		} else if ((m = Pattern.compile("/v1/categories/(\\d+)(/subcategories/(\\d+))?/articles\\.json").matcher(path)).matches()) {
			List<String[]> category = select(records, "category", 2, m.group(1));
			String[] subcategory = null;
			for (String[] r : select(records, "subcategory", 1, m.group(1)))
				if (r[2].equals(m.group(3)))
					subcategory = r;
			if (category.isEmpty() || (m.group(3) != null && subcategory == null)) {
				StubServers.send(exchange, 404, "text/plain", "Unknown category " + path);
				return;
			}
			// article|article_id|category_id|subcategory_id|publish time|source|source_url|url|title|summary|author|colour
			List<String[]> articles = select(records, "article", 2, m.group(1));
			if (subcategory != null)
				articles = select(articles, "article", 3, m.group(3));
			articles.sort(Comparator.comparing((String[] r) -> LocalDateTime.parse(r[4], DATA_TIME)).reversed());
			int count = params.containsKey("count") && !params.get("count").isEmpty() ? Integer.parseInt(params.get("count")) : articles.size();
			if (articles.size() > count)
				articles = articles.subList(0, Math.max(count, 0));

			List<String> items = new ArrayList<String>();
			for (String[] r : articles) {
				String enclosures = r[11].isEmpty() ? "" : ",\"enclosures\":[{\"length\":" + png(r[11]).length
						+ ",\"media_type\":\"image/png\",\"uri\":" + StubServers.quote(BASE + "/articles/" + r[1] + "/image.png") + "}]";
				items.add("{\"author\":" + StubServers.quote(r[10]) + enclosures
						+ ",\"publish_date\":" + StubServers.quote(LocalDateTime.parse(r[4], DATA_TIME).atOffset(ZoneOffset.UTC).format(RFC822))
						+ ",\"source\":" + StubServers.quote(r[5]) + ",\"source_url\":" + StubServers.quote(r[6]) + ",\"summary\":" + StubServers.quote(r[9])
						+ ",\"title\":" + StubServers.quote(r[8]) + ",\"url\":" + StubServers.quote(r[7]) + "}");
			}
			String name = subcategory != null ? category.get(0)[3] + " - " + subcategory[3] : category.get(0)[3];
			json(exchange, "{\"articles\":[" + String.join(",", items) + "],\"description\":" + StubServers.quote(name)
					+ ",\"syndication_url\":" + StubServers.quote("http://api.feedzilla.com" + path.replace(".json", ".rss")) + ",\"title\":" + StubServers.quote("Feedzilla: " + name) + "}");
		} else if ((m = Pattern.compile("/v1/articles/(\\d+)/image\\.png").matcher(path)).matches()) {
			List<String[]> article = select(records, "article", 1, m.group(1));
			if (article.isEmpty() || article.get(0)[11].isEmpty()) {
				StubServers.send(exchange, 404, "text/plain", "No image for article " + m.group(1));
				return;
			}
			StubServers.send(exchange, 200, "image/png", png(article.get(0)[11]));
		} else {
			StubServers.send(exchange, 404, "text/plain", "Not found");
		}
	}

	// Records of one kind, all of them (column -1) or those whose column holds the value.
	private static List<String[]> select(List<String[]> records, String kind, int column, String value) {
		List<String[]> selected = new ArrayList<String[]>();
		for (String[] r : records)
			if (r[0].equals(kind) && (column < 0 || r[column].equals(value)))
				selected.add(r);
		return selected;
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		StubServers.send(exchange, 200, "application/json", body);
	}

	// A 80x60 PNG in one solid colour (RRGGBB).
	private static byte[] png(String colour) throws IOException {
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++)
			for (int y = 0; y < 60; y++)
				image.setRGB(x, y, Integer.parseInt(colour, 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
