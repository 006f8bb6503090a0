/*
 * Shared base of the SAX feed handlers: an entry limit (-1 for none) and access to the collected
 * entries.
 */
package nax.naxan.naxReader.parser;

import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

public abstract class FeedHandler extends DefaultHandler
	{
	int maxEntries=-1;
	
	public final void setMaxEntries(int value)
		{
		   maxEntries = value;		
		}
	
	public abstract ArrayList getEntries();
	}
