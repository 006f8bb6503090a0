/*
 * Holds one feed entry, or an error entry made from an exception, as shown in a widget, and maps
 * it to and from ContentValues rows. toContentValues writes every column, including the rendered
 * summary from buildSummary, and fillFrom reads the same columns back. When INTERNALDATE is
 * missing, fillFrom parses the DATE display text instead and flags the date as estimated. equals
 * and hashCode use date, summary, content and title, while computeHash digests links, title and
 * date for toIdValues. compareTo orders entries newest first, and the static date formats are
 * shared by all instances.
 */
package nax.naxan.naxReader.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;

import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.UUID;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.DateParser;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.specific.GoogleReader.AuthException;

public final
class Article implements Comparable {
	/**
	 * Random UUID by default; the error constructor prefixes it with "ERROR_", which isError
	 * tests.
	 */
	public String entryId = null;

	private String title = "";
	/**
	 * Newline-separated list. StringTokenizer skips empty tokens, so the leading newline addLink
	 * leaves on an empty value yields no empty entry in getLinks.
	 */
	private String links = "";
	private String localCacheLink = "";
	private String summary = "";
	private String description = "";
	private String content = "";
	private Date date;
	private String imageLink = "";
	private URI cachedImage;
	private URI feedColorUri;
	private int feedColor;
	
	public String feedUuid = "";
	public String realFeedUrl = "";
	public String displayFeedSource = "";
	public String feedCategory = "";
	
	public boolean showContent = true;
	
	public int appWidgetId = -1;
	public int visible = 0;

	public boolean read = false;
	public boolean readStored = false;
	public String googleMessageId = null;
	public String googleFeedUrl = null;
	public String googleSourceTitle = null;
	
	public boolean showInWidget = true;

// Helpers
	private static DateParser dateParser = new DateParser();
	private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"); 
	private static SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz"); 
	/**
	 * Used for getDateText, the DATE column and hashCode. SimpleDateFormat is not thread-safe, so
	 * callers lock this shared instance while formatting.
	 */
	private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static SimpleDateFormat displayFormatZone = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss Z");
	
	private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM HH:mm");
	private static SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	// rfc822
	private static SimpleDateFormat rfcFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");

	
	/**
	 * Set by fillFrom when the date had to be parsed from DATE text, which carries no milliseconds
	 * or zone.
	 */
	public boolean dateEstimated = false;

	public Article() {
		
		entryId = UUID.randomUUID().toString();
	}
	
	/**
	 * Maps known network and login failures to localized texts.
	 */
	public Article(Context context, Exception ex, int appWidgetId) {
		// Socket failures are matched by exact message text, ignoring case; any other exception
		// falls through to the generic text built from its class and message.
		Resources res=context.getResources();
		
		if (ex instanceof SocketException && "the operation timed out".equalsIgnoreCase(ex.getMessage())) {
			setTitle(res.getString(R.string.timeoutexctitle));
			setSummary(res.getString(R.string.timeoutexcsummary));
			
		} else if (ex instanceof SocketException && "Network unreachable".equalsIgnoreCase(ex.getMessage())) {
			setTitle(res.getString(R.string.unreachableexctitle));
			setSummary(res.getString(R.string.unreachableexcsummary));
		} else if (ex instanceof UnknownHostException) {
			setTitle(res.getString(R.string.UnknownHostTitle));
			setSummary(res.getString(R.string.UnknownHostSummary));
			
		} else if (ex instanceof AuthException) {
			setTitle(res.getString(R.string.NotLoggedIn));
			setSummary(res.getString(R.string.NotLoggedInSummary));
			
		} else {
			setTitle("An error occurred:");
			setSummary(ex.toString() + "\n" + ex.getMessage());
		}
		// Stamped with the current time, so under compareTo the error sorts ahead of older
		// entries.
		date = new Date();
		this.appWidgetId = appWidgetId;
		// The prefix makes isError true, which lets buildSummary show the summary even when
		// showContent is false.
		entryId = "ERROR_" + UUID.randomUUID().toString();
	}

	public boolean isError() {
		return entryId.startsWith("ERROR_");
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Null stays null, and toContentValues then stores "\n<no title>".
	 */
	public void setTitle(String title) {
		this.title = title;
		if (this.title != null)
			this.title = this.title.trim();
	}

	public ArrayList<String> getLinks() {
		ArrayList list = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(links, "\n");
		while (tokens.hasMoreTokens())
			list.add(tokens.nextToken());
		return list;
	}

	public void setLinks(String links) {
		this.links = links;
	}
	
	public String getLocalCacheLink() {
		return localCacheLink;
	}

	public void setLocalCacheLink(String localCacheLink) {
		this.localCacheLink = localCacheLink;
	}
	
	public void setImageLink(String imageLink) {
		// A null argument is ignored, keeping the previous link.
		if (imageLink != null)
			this.imageLink = imageLink.trim();
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setCachedImage(URI cachedImage) {
		this.cachedImage = cachedImage;
	}

	public URI getCachedImage() {
		return cachedImage;
	}
	
	public int getFeedColorAlpha() {
		
		// Read entries get alpha 80 of 255, about 31% opaque; unread entries are fully opaque.
		return (read)
		            ? WidgetUtils.withAlpha(feedColor, 80)
		            : WidgetUtils.withAlpha(feedColor, 255);
		
	}
	
	public void setFeedColor(int feedColor) {
		this.feedColor = feedColor;
	}
	
	public URI getFeedColorUri() {
		return feedColorUri;
	}

	public void setFeedColorUri(URI feedColorUri) {
		this.feedColorUri = feedColorUri;
	}
	
	/**
	 * Null clears the URI. An unparsable string keeps the previous value and only prints the stack
	 * trace.
	 */
	public void setFeedColorUri(String feedColorUri) {
		try {
			if (feedColorUri != null)
				this.feedColorUri = new URI(feedColorUri);
			else 
				this.feedColorUri = null;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}


	public String getSummary() {
		return summary.trim();
	}

	public void setSummary(String summary) {
		this.summary = summary;
		if (this.summary != null)
			this.summary = this.summary.trim();
	}
	
	public String getDescription() {
		return description.trim();
	}

	public void setDescription(String description) {
		this.description = description;
		if (this.description != null)
			this.description = this.description.trim();
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		if (this.content != null)
			this.content = this.content.trim();
	}

	public Date getDate() {
		return date;
	}
	
	public String getDateText(){
		// Returns an empty string for a missing date rather than null.
		String retval="";
		if(date==null)
			retval="";
		else
			synchronized (displayFormat) {				
				retval=displayFormat.format(date);
			}			
		return retval;		
	}	

	public void setDate(Date date) {
		this.date = date;
	}

	// Serialization
	public ContentValues toIdValues() {
		ContentValues values = new ContentValues();
		
		// Keyed by the current time in milliseconds rather than entryId; the MD5 column carries
		// the content digest.
		values.put("_id", new Date().getTime());
		values.put("MD5",computeHash());
		
		return values;
	}
	
	public ContentValues toContentValues(ConfiguratorWidget conf) {
		ContentValues values = new ContentValues();
		values.put("_id", entryId);
		
		String titleTemp=title;
		if (titleTemp!=null)
			titleTemp=titleTemp.replaceAll("REPLACECOLOR", "#"+Integer.toHexString(conf.newsEntryTitleColor & 0x00ffffff));
		
		values.put("TITLE", this.title==null?"\n<no title>":titleTemp);
		values.put("SHOWNSUMMARY", buildSummary(conf));
		values.put("SUMMARY", summary.trim());

		values.put("LINK", links);
		values.put("DATE", getDateText());
		values.put("IMAGELINK", imageLink);
		values.put("CACHEDIMAGEFILE", (cachedImage!=null)?cachedImage.toString():null);
		values.put("CONTENT", content);
		values.put("REALFEEDURL", realFeedUrl);
		values.put("FEEDUUID", feedUuid);
		values.put("DISPLAYFEEDSOURCE", displayFeedSource);
		values.put("FEEDCATEGORY", feedCategory);
		values.put("SHOWCONTENT", (showContent) ? 1 : 0);
		
		values.put("FEEDCOLOR", (feedColorUri != null) ? feedColorUri.toString() : null);
		values.put("FEEDCOLORCOLOR", feedColor);
		// Written as a constant; the read-dependent alpha comes from getFeedColorAlpha.
		values.put("FEEDCOLORALPHA", 255);
		
		values.put("APPWIDGETID", appWidgetId);
		values.put("VISIBLE", visible);
		

		values.put("LOCALCACHELINK", localCacheLink);
		// Epoch milliseconds, which fillFrom prefers over the coarser DATE text.
		values.put("INTERNALDATE", (date == null) ? null : date.getTime());
		values.put("READ", (read) ? 1 : 0);
		values.put("READSTORED", (readStored) ? 1 : 0);
		values.put("GOOGLESOURCETITLE", googleSourceTitle);
		values.put("GOOGLEFEEDURL", googleFeedUrl);
		values.put("GOOGLEMESSAGEID", googleMessageId);
		values.put("SHOWINWIDGET", (showInWidget) ? 1:0);
		
		return values;
	}
	
	/**
	 * The first match is kept for the object's lifetime, so later calls ignore a changed conf. A
	 * miss is not cached and is searched again on the next call.
	 */
	private Feed cachedFeed = null;
	private Feed findFeed(ConfiguratorWidget conf) {
		if (cachedFeed == null)
			for (Feed f : conf.feeds) {
				if (f.uuid.toString().equals(feedUuid)) {
					cachedFeed = f;
					break;
				}
			}
		return cachedFeed;
	}
	
	/**
	 * Prefers the trimmed summary, then content, and prefixes "<br>" to non-empty text. When
	 * showContent is false and the entry is not an error, the text starts empty. Color
	 * placeholders are then filled in, and the text is cut to the feed's word limit.
	 */
	public String buildSummary(ConfiguratorWidget conf) {

	    String ret = "";
		if (showContent || isError()) {

			if (summary.trim() != null && !summary.trim().equals(""))
				ret = summary.trim();
			else if (content != null)
				ret = content;
			else
				ret = "";

			if (!ret.equals("") && !ret.startsWith("<br>"))
				ret = "<br>" + ret;
		}
		
		ret = ret.replaceAll("REPLACECOLOR", "#"+Integer.toHexString(conf.newsEntrySummaryColor & 0x00ffffff));
		
		Feed f = findFeed(conf);
		if (f != null) {
			// A limit of 0 is passed as -1.
			ret = WidgetUtils.trimToWords(ret, f.maxWordCount == 0 ? -1 : f.maxWordCount);

		}

		return ret;		
		
	}
	
	

	
	/**
	 * Reads the columns toContentValues writes. SHOWCONTENT, FEEDCOLORCOLOR, APPWIDGETID, VISIBLE
	 * and SHOWINWIDGET are unboxed directly and must be present, while missing READ and READSTORED
	 * default to false.
	 */
	public void fillFrom(ContentValues values) {
		entryId = values.getAsString("_id");
		setTitle(values.getAsString("TITLE"));
		setSummary(values.getAsString("SUMMARY"));
		setContent(values.getAsString("CONTENT"));
		// Assigned as stored, untrimmed.
		links = values.getAsString("LINK");

		setImageLink(values.getAsString("IMAGELINK"));

		String cachedImagesuri = values.getAsString("CACHEDIMAGEFILE");
		
		if (cachedImagesuri != null)
			try {
				cachedImage = new URI(cachedImagesuri);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		
		Long intdate = values.getAsLong("INTERNALDATE");
		if (intdate != null) {
			date = new Date(intdate);
		} else {
			// Falls back to parsing the seconds-precision display text, losing milliseconds.
			date = dateParser.parse(values.getAsString("DATE"));
			dateEstimated = true;
		}
		
		realFeedUrl = values.getAsString("REALFEEDURL");
		feedUuid = values.getAsString("FEEDUUID");
		displayFeedSource = values.getAsString("DISPLAYFEEDSOURCE");
		feedCategory = values.getAsString("FEEDCATEGORY");
		showContent = values.getAsInteger("SHOWCONTENT") > 0;
		
		setFeedColorUri(values.getAsString("FEEDCOLOR"));
		feedColor = values.getAsInteger("FEEDCOLORCOLOR");
		
		appWidgetId = values.getAsInteger("APPWIDGETID");
		visible = values.getAsInteger("VISIBLE");
		localCacheLink = values.getAsString("LOCALCACHELINK");
		
		Integer tempread = values.getAsInteger("READ");
		read = (tempread != null) ? tempread > 0 : false;
		
		Integer tempreadstored = values.getAsInteger("READSTORED");
		readStored = (tempreadstored != null) ? tempreadstored > 0 : false;
		
		
		googleSourceTitle = values.getAsString("GOOGLESOURCETITLE");
		googleFeedUrl = values.getAsString("GOOGLEFEEDURL");
		googleMessageId = values.getAsString("GOOGLEMESSAGEID");
		showInWidget = values.getAsInteger("SHOWINWIDGET") > 0;
		
	}

	public String toString() {
		return "Title: " + title + "\n" + "Date: " + date + "\n" + "Link: " + links + "\n" + "Description: " + summary;		
	}

	@Override
	public int compareTo(Object another) {
		// Arguments are swapped so that later dates sort first; a null argument returns 1.
		Article that=(Article)another;
		if (that==null)
			return 1;

		return that.date.compareTo(this.date);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;		
		synchronized (displayFormat) {
			// Hashes the date at second precision, so dates that differ only in milliseconds still
			// hash alike, which stays consistent with the exact comparison in equals.
			result = prime * result + ((date == null) ? 0 : displayFormat.format(date).hashCode());			
		}		
		
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
	
	public String computeHash() {		
		// Uses "--" in place of the epoch milliseconds when there is no date.
		return WidgetUtils.md5Hex(links+title+(date!=null?date.getTime():"--")); 
	}

	/**
	 * Compares date, summary, content and title, the fields hashCode uses; changing either side
	 * must keep equal objects hashing alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Article other = (Article) obj;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (summary.trim() == null) {
			if (other.summary.trim() != null)
				return false;
		} else if (!summary.trim().equals(other.summary.trim()))
			return false;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	// True for no category or the root, for a matching Google source title
	// under a non-root parent, or for a matching feed category.
	public boolean belongsTo(Category cat) {
		if (cat == null || cat.isRoot()) {
			return true;
		}
		if (cat.parent != null && !cat.parent.isRoot() && cat.categoryId.equals(googleSourceTitle)) {
			return true;
		}		
		return cat.categoryId.equals(feedCategory);
	}
	
	public void addLink(String link) {
		// Always inserts a separator, even when links is empty.
		this.links = this.links + "\n" + link;
	}

}
