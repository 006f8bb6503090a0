package nax.naxan.naxReader.logic;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the date texts of feeds: RSS pubDate and Feedzilla publish_date (RFC 822), Atom and
 * dc:date (ISO 8601, with or without millis, Z or +hh:mm) and the "dd.MM.yyyy HH:mm:ss" text
 * Article stores. A new formatter is made per call, so one instance can be shared by threads.
 */
public class DateParser {
	/**
	 * Order matters: the first pattern that reads the whole text wins.
	 */
	private static final String[] PATTERNS = {
		"EEE, dd MMM yyyy HH:mm:ss z",
		"EEE, dd MMM yyyy HH:mm z",
		"dd MMM yyyy HH:mm:ss z",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"dd.MM.yyyy HH:mm:ss",
	};

	/**
	 * Returns null for null or unreadable text.
	 */
	public Date parse(String text) {
		if (text == null)
			return null;
		text = text.trim();
		// ISO 8601 zones "Z" and "+hh:mm" become "+0000" and "+hhmm", which the Z pattern reads
		if (text.matches("\\d{4}-\\d\\d-\\d\\dT.*"))
			text = text.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS) {
			ParsePosition position = new ParsePosition(0);
			// Locale.US keeps English day and month names readable whatever the device locale is.
			Date date = new SimpleDateFormat(pattern, Locale.US).parse(text, position);
			// A pattern counts only if it consumes the entire text, so a shorter pattern cannot
			// accept just a prefix of a longer form.
			if (date != null && position.getIndex() == text.length())
				return date;
		}
		return null;
	}
}
