/*
 * Describes one feed of a widget: its source, kind, category, display options, limits and UUID. It
 * moves between XML (getKey, fromXml), a Parcel (writeToParcel and the Parcel constructor) and,
 * through ConfiguratorWidget, per-index preference keys. As RowData, getKey uses the feed's full
 * XML text as its key, and getKeyFor asks a FeedSource row entry for a title.
 */
package nax.naxan.naxReader.configuration;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.StringWriter;
import java.util.UUID;

import nax.naxan.naxReader.plugin.UuidMatcher;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;
import nax.naxan.naxReader.source.FeedSource;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public class Feed implements Parcelable, RowData {

	@Element
	public boolean showImages = true;
	
	@Element
	public boolean showContent = false;
	
	@Element
	public int feedColor = Color.BLUE;
	
	@Element
	public boolean preloadLinks = false;
	
	@Element(required=false)
	public String googleReaderEmail = null;

	@Element(required=false)
	public String googleReaderPassword = null;
	

	@Element
	public int maxMessageCount = -1;

	@Element
	public int maxWordCount = -1;

	/**
	 * The no-argument constructor fills this with a random UUID; writeToParcel calls toString on
	 * it, so it must not be null when the feed is parcelled.
	 */
	@Element (required=false)
	public UUID uuid;

	
	@Element (required=false)
	public String feedKind;
	
	@Element (required=false)
	public String category;
	
	@Element (required=false)
	public String displayName;

	/**
	 * Stored as an XML attribute of the root element rather than as a child element.
	 */
	@Attribute (required=false)
	public String feedSource;
	
	public Feed() {
		uuid = UUID.randomUUID();
	}

	public static final Parcelable.Creator CREATOR = new FeedParcelCreator();
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Write order must match the Parcel constructor's read order exactly; the three booleans
		// go as one length-3 array that the reader reads into a length-3 array.
		out.writeString(feedKind);
		out.writeString(category);
		out.writeString(displayName);
		out.writeString(feedSource);		
	
		boolean[] data = new boolean[3];
		data[0] = showImages;
		data[1] = showContent;
		data[2] = preloadLinks;
		out.writeBooleanArray(data);

		out.writeInt(feedColor);
		out.writeString(googleReaderEmail);
		out.writeString(googleReaderPassword);
		
		out.writeInt(maxMessageCount);
		out.writeInt(maxWordCount);
		
		out.writeString(uuid.toString());
	}
	
	Feed(Parcel parcel) {
		feedKind = parcel.readString();
		category = parcel.readString();
		displayName = parcel.readString();
		feedSource = parcel.readString();
		
		boolean[] data = new boolean[3];
		parcel.readBooleanArray(data);
		showImages = data[0];
		showContent = data[1];
		preloadLinks = data[2];
		
		feedColor = parcel.readInt();
		googleReaderEmail = parcel.readString();
		googleReaderPassword = parcel.readString();
		
		maxMessageCount = parcel.readInt();
		maxWordCount = parcel.readInt();
		
		// UUID.fromString throws on a null or malformed string, so a Parcel not written by
		// writeToParcel can fail here.
		uuid = UUID.fromString(parcel.readString());
	}
	

	@Override
	public final String getKey() {
		
		// A serialization error is printed, and the method returns whatever reached the writer,
		// possibly an empty string, instead of throwing.
		Serializer serializer = new Persister(new UuidMatcher());
		StringWriter writer = new StringWriter();

		try {
			serializer.write(this, writer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return writer.toString();
	}
	
	
	@Override
	public final String getKeyFor(ArrayRowEntry item) {
		// item must be a FeedSource, or the cast throws ClassCastException.
		return ((FeedSource)item).getTitle(this);
	}	
	
	public static Feed fromXml(String xml) {

		Serializer serializer = new Persister(new UuidMatcher());
		Feed feed = null;
		try {
			// Non-strict read; any failure is printed and null is returned, so callers have to
			// check the result.
			feed = serializer.read(Feed.class, xml, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return feed;
	}	
}
