/*
 * Holds the optional query settings for a FeedZilla request and turns them into a concrete URL.
 * The settings can be read from XML through a Simple XML Persister. fillTemplate then substitutes
 * each set value into its `[[name]]` placeholder. For each scalar setting that is unset, it
 * removes the `name=[[name]]` pair instead, and JsonLoader passes the resulting URL on to
 * UrlFetcher.
 */
package nax.naxan.naxReader.specific.Feedzilla.core;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import nax.naxan.naxReader.plugin.UuidMatcher;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Simple XML maps the nested model objects as optional child elements and the scalar settings as
 * optional attributes, so a missing item leaves its field at the default.
 */
@Default ( value = DefaultType.PROPERTY)
@Root
public class FeedZillaParameter {
	@Element(required = false)
	public Culture culture = null;
	@Element(required = false)
	public Category category = null;
	@Element(required = false)
	public SubCategory subcategory = null;
	@Element(required = false)
	public SortOrder order;
	@Attribute(required = false)
	public int count = -1;
	@Attribute(required = false)
	public String since;
	@Attribute(required = false)
	public int title_only = -1;
	@Attribute(required = false)
	public String client_source;

	// Each step feeds the next, and replaceAll treats `$` and backslash in a value as special
	// replacement syntax. For example, with culture null and order date,
	// "?culture_code=[[culture_code]]&order=[[order]]" becomes "?&order=date". Only the
	// key=placeholder pair is removed, so the surrounding `&` separators stay.
	public final String fillTemplate(String src) {
		String afterCulture;
		String afterOrder;
		String afterCount;
		String afterSince;
		String afterClientSource;
		String url;
		if (this.culture != null) {
			afterCulture = src.replaceAll("\\[\\[culture_code\\]\\]", this.culture.culture_code);
		} else {
			afterCulture = src.replaceAll("culture_code=\\[\\[culture_code\\]\\]", "");
		}
		if (this.order != null) {
			afterOrder = afterCulture.replaceAll("\\[\\[order\\]\\]", this.order.toString());
		} else {
			afterOrder = afterCulture.replaceAll("order=\\[\\[order\\]\\]", "");
		}
		if (this.count >= 0) {
			afterCount = afterOrder.replaceAll("\\[\\[count\\]\\]", "" + this.count);
		} else {
			afterCount = afterOrder.replaceAll("count=\\[\\[count\\]\\]", "");
		}
		if (this.since != null) {
			afterSince = afterCount.replaceAll("\\[\\[since\\]\\]", this.since);
		} else {
			afterSince = afterCount.replaceAll("since=\\[\\[since\\]\\]", "");
		}
		if (this.client_source != null) {
			afterClientSource = afterSince.replaceAll("\\[\\[client_source\\]\\]", this.client_source);
		} else {
			afterClientSource = afterSince.replaceAll("client_source=\\[\\[client_source\\]\\]", "");
		}
		if (this.title_only >= 0) {
			url = afterClientSource.replaceAll("\\[\\[title_only\\]\\]", "" + this.title_only);
		} else {
			url = afterClientSource.replaceAll("title_only=\\[\\[title_only\\]\\]", "");
		}
		// A subcategory fills category_id from its own parent id first. If a category is also set,
		// it then finds no category_id placeholder left to replace. Neither branch strips these
		// placeholders when the objects are null.
		if (this.subcategory != null) {
			url = url.replaceAll("\\[\\[category_id\\]\\]", "" + this.subcategory.category_id).replaceAll("\\[\\[subcategory_id\\]\\]", "" + this.subcategory.subcategory_id);
		}
		if (this.category != null) {
			return url.replaceAll("\\[\\[category_id\\]\\]", "" + this.category.category_id);
		}
		return url;
	}

	// The Persister is built with a UuidMatcher, and the result is read straight from the XML
	// string into a new FeedZillaParameter.
	public static FeedZillaParameter fromXml(String xmlBody) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, java.text.ParseException, ParserConfigurationException, XMLStreamException, ConvertException, PersistenceException, NodeException, SAXException, XmlPullParserException, Exception {
		return new Persister(new UuidMatcher()).read(FeedZillaParameter.class, xmlBody);
	}
}
