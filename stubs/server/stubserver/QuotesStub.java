// Local stand-in for the Yahoo Finance quotes download (finance.yahoo.com/d/quotes.csv?s=..&f=..),
// for tests and runs here where the outside host cannot be reached. It answers from
// stubs/data/quotes.txt: one CSV line per known symbol of s (joined by +), in the order asked,
// with the fields f names in its order; N/A where the data has no value, no line for an unknown symbol.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuotesStub implements HttpHandler {
	private static final DateTimeFormatter DATA_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US);

	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().equals("/d/quotes.csv")) {
			StubServers.send(exchange, 404, "text/plain", "Not found");
			return;
		}
		Map<String, String> params = StubServers.query(exchange);
		// A + in the query decodes to a space, so the symbols split on spaces.
		String[] symbols = params.getOrDefault("s", "").trim().split("\\s+");
		List<String> fields = new ArrayList<String>();
		Matcher m = Pattern.compile("[a-z][0-9]?").matcher(params.getOrDefault("f", "sl1d1t1c1ohgv"));
		while (m.find())
			fields.add(m.group());

		List<String> lines = StubServers.dataLines("quotes.txt");
		StringBuilder csv = new StringBuilder();
		for (String symbol : symbols) {
			for (String line : lines) {
				// symbol|name|last|previous close|last trade time (US Eastern)
				String[] quote = line.split("\\|", -1);
				if (!quote[0].equalsIgnoreCase(symbol))
					continue;
				List<String> values = new ArrayList<String>();
				for (String field : fields)
					values.add(field(field, symbol, quote));
				csv.append(String.join(",", values)).append("\r\n");
				break;
			}
		}
		StubServers.send(exchange, 200, "application/octet-stream", csv.toString());
	}

	private static String field(String field, String symbol, String[] quote) {
		double last = Double.parseDouble(quote[2]);
		Double previous = quote[3].isEmpty() ? null : Double.valueOf(quote[3]);
		LocalDateTime time = quote[4].isEmpty() ? null : LocalDateTime.parse(quote[4], DATA_TIME);
		switch (field) {
		case "s":
			return quoted(symbol);
		case "n":
			return quoted(quote[1]);
		case "l1":
			return String.format(Locale.US, "%.2f", last);
		case "p":
			return previous == null ? "N/A" : String.format(Locale.US, "%.2f", previous);
		case "c1":
			return previous == null ? "N/A" : String.format(Locale.US, "%+.2f", last - previous);
		case "p2":
			return previous == null ? "N/A" : quoted(String.format(Locale.US, "%+.2f%%", (last - previous) / previous * 100));
		case "d1":
			return time == null ? "N/A" : quoted(time.format(DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US)));
		case "t1":
			return time == null ? "N/A" : quoted(time.format(DateTimeFormatter.ofPattern("h:mma", Locale.US)).toLowerCase(Locale.US));
		default:
			return "N/A";
		}
	}

	private static String quoted(String text) {
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}
}
