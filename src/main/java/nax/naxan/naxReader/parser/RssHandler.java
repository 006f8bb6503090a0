/*
 * SAX callbacks that build Article objects from RSS items. startElement opens an Article for each
 * item and takes image enclosure or content URLs. While an item is open, endElement pops the
 * element stack and stores the buffered text by element name, mostly when the parent is item.
 * Closed items are collected, and reaching maxEntries throws StopParsingException.
 */
package nax.naxan.naxReader.parser;

import java.util.ArrayList;
import java.util.Stack;

import nax.naxan.naxReader.logic.DateParser;
import nax.naxan.naxReader.model.Article;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds Article items from an RSS feed; fields are taken only while an item is open.
 */
public final class RssHandler extends FeedHandler {
	//Bookkeeping
	private ArrayList entries;
	private Article currentItem;
	private Stack elementStack;
	private StringBuilder textBuffer;
	private DateParser dateParser;

	public RssHandler() {
		elementStack = new Stack(); 
		dateParser = new DateParser();
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		entries = new ArrayList();
		textBuffer = new StringBuilder();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		textBuffer.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("item")) {
			currentItem = new Article();
		}	else if (localName.equalsIgnoreCase("enclosure") || localName.equalsIgnoreCase("content")){
			if (attributes != null) {
				String type = attributes.getValue("", "type");
				String link = attributes.getValue("", "url");
				// currentItem is null before the first item, so one outside an item is skipped.
				if (type != null && type.startsWith("image/") && currentItem != null)
					currentItem.setImageLink(link);
			}			
		}
		elementStack.push(localName);
		textBuffer.setLength(0);				
  }

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		elementStack.pop();
		// Everything outside an item, such as the channel's title and link, is skipped because
		// currentItem is null there.
		if (currentItem != null) {
			if (localName.equalsIgnoreCase("title") && elementStack.peek().equals("item")) {
				currentItem.setTitle(textBuffer.toString());
  		} else if (localName.equalsIgnoreCase("link") && elementStack.peek().equals("item")) {
   	 		currentItem.setLinks(textBuffer.toString());
  		} else if (localName.equalsIgnoreCase("description") && elementStack.peek().equals("item")) {
  			currentItem.setSummary(textBuffer.toString());
  		} else if (localName.equalsIgnoreCase("encoded") && elementStack.peek().equals("item")) {
  			currentItem.setDescription(textBuffer.toString());
  		} else if (localName.equalsIgnoreCase("pubDate") && elementStack.peek().equals("item")) {
  			currentItem.setDate(dateParser.parse(textBuffer.toString()));
  		} else if (localName.equalsIgnoreCase("date") && elementStack.peek().equals("item")) {
  			// This date is only a fallback: it is used when no pubDate came earlier, and a later
  			// pubDate still overwrites it.
  			if (currentItem.getDate() == null){	
  				currentItem.setDate(dateParser.parse(textBuffer.toString()));
  			}
  		} else if (localName.equalsIgnoreCase("item")) {
  			entries.add(currentItem);
  			// Channel values after the last item no longer land on it.
  			currentItem = null;
   			// With maxEntries 5 the fifth item stops the parse; -1 never does.
   			if (this.maxEntries>=0 && entries.size()>=this.maxEntries)
				throw new StopParsingException(this);
  		} else if (localName.equalsIgnoreCase("url")) {
   			// A url element is taken at any depth inside an item and becomes the image link.
   			currentItem.setImageLink(textBuffer.toString());
  		}
  		textBuffer.setLength(0);
  	}
	}

	public ArrayList getEntries() {
		return entries;
	}

}
