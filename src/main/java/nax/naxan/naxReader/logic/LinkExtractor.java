package nax.naxan.naxReader.logic;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Pulls links out of HTML by taking the href, src and background attributes of the parsed
 * elements.
 */
final class LinkExtractor {
    /**
     * Initialisiert den LinkExtractor, der die Links mit std UrlMode hevorholen will.
     *
     * @param feed
     *            zugehörige WebResource
     */
    LinkExtractor(WebResource feed) {
        this(feed, (byte) 0);
    }

    /**
     * Initialisiert den LinkExtractor mit Modus STANDARD.
     *
     * @param feed
     *            zugehörige WebResource
     * @param b
     *            wird nicht verwendet
     */
    private LinkExtractor(WebResource feed, byte b) {
        this.feed = feed;
        mode = UrlMode.STANDARD;
    }

    /**
     * HauptMethode, um APPROXIMATIV Links aus HTML/Text zu Extrahieren. Returned nur href,
     * src und background Attribute
     *
     * @param text
     *            html/text
     * @return Exstrahierte Urls
     */
    public final ArrayList extractLinks(String text) {
        ArrayList r = new ArrayList();
        // Attributes are scanned one after another, so the links are grouped by attribute, not
        // listed in document order.
        for (String attr : new String[] {"href", "src", "background"}) {
            for (Element e : (Iterable<Element>) Parser.parse(text, "").getElementsByAttribute(attr)) {
                // Each result is a new extractor carrying the element text and attribute value.
                LinkExtractor l = new LinkExtractor(feed);
                l.linkText = e.outerHtml().trim();
                l.linkUrl = e.attr(attr);
                r.add(l);
            }
        }
        return r;//generate new list of links...
    }

    UrlMode mode;
    String	linkText;
    String	linkUrl;
    private WebResource feed;
}
