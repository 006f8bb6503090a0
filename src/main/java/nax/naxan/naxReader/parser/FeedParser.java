package nax.naxan.naxReader.parser;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.model.Article;

import org.xml.sax.InputSource;

public final class FeedParser
	{
	private ByteArrayInputStream decodedStream;
	private ByteArrayInputStream rawStream;
	private List entries;

	public FeedParser(ByteArrayInputStream stream)
		{
		rawStream = stream;
		entries = new ArrayList();
		}

	/**
	 * Returns the handler's entries, or a list holding a single error item when the parser cannot
	 * be built or the stream cannot be read.
	 */
	public final ArrayList parse(Context context, FeedHandler fh, int appWidgetId)
		{
		ArrayList items = new ArrayList();

		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		saxPF.setNamespaceAware(true);
		// keep external entities of downloaded feeds from being resolved
		try
			{
			saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
		catch (Exception fe)
			{
			// parser does not support these features
			}
		SAXParser saxP;
		try
			{
			saxP = saxPF.newSAXParser();

			// The raw stream is read twice, once to find the declared encoding and once to decode
			// all bytes, so it must support reset.
			rawStream.reset();
			//get encoding and read the string
			Scanner scanner = new Scanner(rawStream, "UTF-8");
			// Only the declaration on the first line is checked; one split over lines is not found
			// and UTF-8 is kept.
			String firstLine = scanner.useDelimiter("\\?>|\\n").next();
			int pos = firstLine.indexOf("encoding");
			String encoding = "UTF-8";
			if (firstLine.trim().startsWith("<?xml") && pos >= 0)
				{
				// Skips past "encoding"; for encoding="ISO-8859-1" or 'ISO-8859-1' the first quote
				// and the next one of its kind give firstIndex and lastIndex around the name.
				pos += 8;
				int firstIndex = firstLine.indexOf("\"", pos) + 1;
				int tick = firstLine.indexOf("'", pos) + 1;
				if (tick > 0 && (firstIndex == 0 || tick < firstIndex)) firstIndex = tick;
				int lastIndex = firstLine.indexOf(firstLine.charAt(firstIndex - 1), firstIndex);
				encoding = firstLine.substring(firstIndex, lastIndex);
				}
			rawStream.reset();
			// available() on a ByteArrayInputStream is the count of unread bytes, so after reset
			// this reads the whole feed.
			byte[] bb = new byte[rawStream.available()];
			rawStream.read(bb);
			String s = new String(bb, encoding);
			//now we have the string we can now create the stream that we will return
			//all the subsequent parsing will be ignorant of the original encoding
			decodedStream = new ByteArrayInputStream(s.getBytes("UTF-8"));

			try
				{
				decodedStream.reset();
				InputSource is = new InputSource(decodedStream);
				is.setEncoding("UTF-8");
				saxP.parse(is, fh);
				}
			catch (StopParsingException spe)
				{
				}
			catch (Exception e)
				{
				e.printStackTrace();
				// An error item is added, but the assignment from fh.getEntries() after a
				// successful retry replaces this list.
				items.add(WidgetUtils.createErrorMessage(context, e, appWidgetId, null, null));
				// Fallback chain on the raw bytes: the parser's own detection, then ISO-8859-1,
				// then UTF-8. If the last one throws, the error item above is kept.
				try
					{
					rawStream.reset();
					saxP.parse(new InputSource(rawStream), fh);
					}
				catch (Exception ex2)
					{
					try
						{
						rawStream.reset();
						InputSource is = new InputSource(rawStream);
						is.setEncoding("ISO-8859-1");
						saxP.parse(is, fh);
						}
					catch (Exception ex3)
						{//try yet another
						rawStream.reset();
						InputSource is = new InputSource(rawStream);
						is.setEncoding("UTF-8");
						saxP.parse(is, fh);
						}
					}
				}
			items = fh.getEntries();
			}
		catch (StopParsingException spe)
			{
			items = fh.getEntries();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			if (items.isEmpty()) items.add(new Article(context, e, appWidgetId));
			}

		return items;

		}
	}
