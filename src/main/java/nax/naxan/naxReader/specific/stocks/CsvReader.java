/*
 * Splits text from a Reader into records of string fields, one record per readRecord call.
 * readRecord pulls lines through readLine, which discards skipLines lines once before the first
 * read and clears hasMore at end of input, so every later call returns null. A quote opens a
 * quoted state in which separators stay inside the field and the record runs on to the next line,
 * with a newline added to the field.
 */
package nax.naxan.naxReader.specific.stocks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvReader {

	private BufferedReader reader;
	private char separator;
	private char quote;
	private int skipLines;
	private boolean hasMore = true;
	private boolean headerSkipped;

	private CsvReader(Reader reader) {
		this.reader = new BufferedReader(reader);
		this.separator = ',';
		this.quote = '"';
		this.skipLines = 0;
	}

	/**
	 * The byte argument is not read; the reader starts with a comma separator, a double quote and
	 * no skipped lines.
	 */
	public CsvReader(Reader reader, byte unused) {
		this(reader);
	}

	public final String[] readRecord() throws IOException {

		String line = readLine();
		if (!hasMore || line == null) {
			return null;
		} else {

			List<String> fields = new ArrayList<String>();
			StringBuffer currentField = new StringBuffer();
			boolean isMultiline = false;
			do {

				if (isMultiline) {
					currentField.append("\n");
					line = readLine();
					// If input ends inside a quoted field, the loop stops and the field is
					// returned as read so far, including the newline appended above.
					if (line == null) {
						break;
					}
				}

				for (int i = 0; i < line.length(); i++) {

					char c = line.charAt(i);
					if (c == quote) {
						// Inside a quoted field a doubled quote gives one literal quote and skips
						// the second, so "a""b" yields a"b.
						if (isMultiline && line.length() > i + 1 && line.charAt(i + 1) == quote) {
							currentField.append(line.charAt(i + 1));
							i++;
						} else {
							// A quote past index 2 that has no separator on either side and is not
							// at the line end is kept as text, as in abcd"ef.
							boolean inText = i > 2 && line.charAt(i - 1) != separator && line.length() > i + 1
									&& line.charAt(i + 1) != separator;
							// A quote toggles quoted state, except one kept as text in an unquoted
							// field; while it is open, separators are kept and line ends continue
							// the same field.
							isMultiline = !isMultiline && !inText;
							if (inText) {
								currentField.append(c);
							}

						}
					} else if (c == separator && !isMultiline) {
						fields.add(currentField.toString());
						currentField = new StringBuffer();
					} else {
						currentField.append(c);
					}
				}

			} while (isMultiline);

			// The last field has no separator after it, so it is added here; an empty line gives a
			// record with one empty field.
			fields.add(currentField.toString());
			return fields.toArray(new String[0]);
		}
	}

	private String readLine() throws IOException {
		if (!headerSkipped) {
			for (int i = 0; i < skipLines; i++) {
				reader.readLine();
			}
			headerSkipped = true;
		}

		String line = reader.readLine();
		if (line == null) {
			hasMore = false;
		}

		return hasMore ? line : null;
	}
}
