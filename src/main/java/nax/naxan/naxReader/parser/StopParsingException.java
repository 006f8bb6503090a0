/*
 * Thrown at the entry limit to abort SAX parsing while keeping the handler's entries.
 */
package nax.naxan.naxReader.parser;

import org.xml.sax.SAXException;

final class StopParsingException extends SAXException{
	private FeedHandler fh;
	
	StopParsingException(FeedHandler fh){
		super();
		this.fh = fh;
	}
}
