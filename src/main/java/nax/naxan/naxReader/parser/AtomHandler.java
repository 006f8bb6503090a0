/*
 * SAX callbacks that turn an Atom stream into Article objects. startElement opens a new Article
 * for each entry, reads the read label, source stream-id and link attributes, and pushes the
 * element name. endElement pops the name and stores the buffered text on the article by element
 * name and parent. Finished entries are collected, and reaching maxEntries throws
 * StopParsingException to end the parse early.
 */
package nax.naxan.naxReader.parser;

import java.util.ArrayList;
import java.util.Stack;

import nax.naxan.naxReader.logic.DateParser;
import nax.naxan.naxReader.model.Article;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds Article items from an Atom feed. The element stack holds open element names, so peek
 * shows the parent of the element being handled.
 */
public final class AtomHandler extends FeedHandler {
	//Bookkeeping
	private ArrayList entries;
	private Article currentEntry;
	private Stack elementStack;
	private StringBuilder textBuffer;
	private DateParser dateParser;
	
	public AtomHandler() {
		dateParser = new DateParser();
		// A placeholder entry exists outside entry elements, so values outside an entry land in
		// an article that is never added.
		currentEntry = new Article();
		elementStack = new Stack();
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
		entries = new ArrayList();
		textBuffer = new StringBuilder();
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text node in several chunks, so they are appended here and cleared
		// at each start and end tag.
		textBuffer.append(ch, start, length);
	}
	
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if (localName.equalsIgnoreCase("entry")) {
			currentEntry = new Article();
		} else if (localName.equalsIgnoreCase("category")) {
			if (attributes != null) {
				String label = attributes.getValue("", "label");
				if (label != null)
					{
					// Only a category whose label is exactly "read" marks the article read; other
					// labels are ignored.
					if (label.equals("read"))
						currentEntry.read = true;
					}
				}
			
		} else if (localName.equalsIgnoreCase("source") && elementStack.peek().equals("entry"))	{
			if (attributes != null)
			{
			   String googleFeedUrl = attributes.getValue("http://www.google.com/schemas/reader/atom/", "stream-id");
			   currentEntry.googleFeedUrl = googleFeedUrl;
			}
		} else if (localName.equalsIgnoreCase("link") && elementStack.peek().equals("entry")){
			if (attributes != null) {
				String type = attributes.getValue("", "type");
				String link = attributes.getValue("", "href");
				// A link with no type, an empty type or text/html becomes the article link, and an
				// image type becomes the image link. Links of any other type are dropped.
				if (type == null || type.startsWith("text/html") || type.equals(""))
				   currentEntry.setLinks(link);
				else if (type.startsWith("image/"))
					currentEntry.setImageLink(link);
				}
			}
			// Pushed after the checks so that peek above sees the parent. endElement pops before
			// its checks, so there peek also gives the parent, e.g. title under entry versus under
			// source.
			elementStack.push(localName);		
			textBuffer.setLength(0);	
	}
	
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		elementStack.pop();
		if (currentEntry != null) {
			if (localName.equalsIgnoreCase("title") && elementStack.peek().equals("entry")) {
				currentEntry.setTitle(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("summary")) {
				currentEntry.setSummary(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("content")) {
				currentEntry.setContent(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("updated") && elementStack.peek().equals("entry")) {
					currentEntry.setDate(dateParser.parse(textBuffer.toString()));
				
			} else if (localName.equalsIgnoreCase("id") && elementStack.peek().equals("entry")) {
				currentEntry.googleMessageId = textBuffer.toString();
			} else if (localName.equalsIgnoreCase("title") && elementStack.peek().equals("source")) {   			
				currentEntry.googleSourceTitle = textBuffer.toString();
			} else if (localName.equalsIgnoreCase("entry")) {
				entries.add(currentEntry);
				currentEntry = new Article();
				// With maxEntries 10, the tenth closed entry stops the parse. The default -1 never
				// stops it, and 0 stops it after the first entry.
				if (this.maxEntries>=0 && entries.size()>=this.maxEntries)
					throw new StopParsingException(this);
			}
			textBuffer.setLength(0);	
		}
	}

	public ArrayList getEntries() {
		return entries;
	}

}
