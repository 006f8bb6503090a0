/*
 * Converts the sub-feeds of one account to and from XML with Simple XML. The prefixed account name
 * is stored as an attribute and each Feed as a list element, and UuidMatcher makes UUID fields
 * travel as plain strings. Neither conversion throws: toXml returns whatever was written, which
 * may be empty, and fromXml returns null.
 */
package nax.naxan.naxReader.plugin;

import java.io.StringWriter;
import java.util.ArrayList;

import nax.naxan.naxReader.configuration.Feed;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
@SuppressWarnings("ALL")
public class GoogleReaderSubFeedConfig {

    @Attribute
    public String accountnamePrefixed;

    @ElementList(type = Feed.class)
    public ArrayList<Feed> subFeeds = new ArrayList<Feed>();


    public final String toXml() {
    	Serializer serializer = new Persister(new UuidMatcher());
        StringWriter sw = new StringWriter();
        try {
            serializer.write(this, sw);
            
        } catch (Exception e) {
        }
        String string = sw.toString();        
        return string;

    }
    
    public static GoogleReaderSubFeedConfig fromXml(String xml) {
    	Serializer serializer = new Persister(new UuidMatcher());
        GoogleReaderSubFeedConfig conf = null;
        try {
            // Reads in non-strict mode, so XML elements and attributes that match no field are
            // ignored rather than causing a failure.
            conf = serializer.read(GoogleReaderSubFeedConfig.class, xml, false);            
        } catch (Exception e) {
        }
        return conf;
    }

}
