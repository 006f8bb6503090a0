/*
 * Supplies Google Reader articles through an Android device account rather than a stored password.
 * A feed's feedSource is either a "GACCOUNT_"-prefixed account name or the XML of a
 * GoogleReaderSubFeedConfig listing sub-feeds, and wrapInList turns either form into a list of
 * feeds. loadPage gathers labels over those feeds from a per-uuid cache that loadLabelsFor builds
 * once. loadItems fetches, parses and decorates articles, registering their source titles as
 * labels, and storeItems reports read articles through the matching account's client.
 */
package nax.naxan.naxReader.plugin;

import android.accounts.Account;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.NamedColors;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.plugin.ui.ConfigPageGoogleReaderOAuth;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.parser.AtomHandler;
import nax.naxan.naxReader.parser.FeedParser;
import nax.naxan.naxReader.parser.RssHandler;
import nax.naxan.naxReader.specific.GoogleReader.GoogleReaderClient;
import nax.naxan.naxReader.source.FeedSource;

import org.jsoup.parser.Parser;

@SuppressWarnings("ALL")

public final class GoogleReaderOAuthFeedPlugin extends FeedSource {


    /**
     * Maps each feed uuid to its label map, keyed by category id. It is filled by loadLabelsFor
     * and extended by registerLabel.
     */
    private HashMap cacheByFeed = new HashMap();
    public GoogleReaderOAuthFeedPlugin(Context context) {
        super(context);
    }

    public Class getTargetClass() {
		return ConfigPageGoogleReaderOAuth.class;
	}

    public String getKind() {
		return "GOOGLEREADEROAUTH";
	}

	public String getKindName() {
		return context.getResources().getString(R.string.GoogleReaderOAuth);
	}

    /**
     * fromXml returns null instead of throwing. For a feedSource that is not config XML, reading
     * sc.subFeeds throws a NullPointerException, and the catch returns a list holding only the
     * given feed.
     */
    public ArrayList wrapInList(Feed f) {
        ArrayList result = new ArrayList();
        try {
            GoogleReaderSubFeedConfig sc = GoogleReaderSubFeedConfig.fromXml(f.feedSource);
            // Returns the config's own subFeeds list, not a copy.
            result = sc.subFeeds;
        } catch (Exception ex) {
            result.add(f);
        }
        return  result;
    }

    /**
     * Example: the feedSource "GACCOUNT_x" is not config XML, so the catch path gives "Google
     * Reader  (x)". A config's accountnamePrefixed attribute is stripped the same way.
     */
    public String getTitle(Feed f) {
        String result = "Google Reader  ";
        try {
            GoogleReaderSubFeedConfig sc = GoogleReaderSubFeedConfig.fromXml(f.feedSource);
            result += "(" + sc.accountnamePrefixed.replaceAll("GACCOUNT_", "") + ")";
        } catch (Exception ex) {
            result +=  "(" + f.feedSource.replaceAll("GACCOUNT_", "") + ")";
        }
        return result;
    }	

	/**
	 * Finds the device account this feed belongs to. If the email starts with "GACCOUNT_", it is
	 * compared with "GACCOUNT_" plus each account name; otherwise feedSource is compared the same
	 * way. When nothing matches it returns null, and the first use of the client then throws
	 * inside the try blocks of loadItems or storeItems.
	 */
	private GoogleReaderClient accountClientFor(Feed f) {


		Account[] accounts = GoogleReaderClient.getAccounts(context);

        if (f.googleReaderEmail.startsWith("GACCOUNT_")) {

            String inFeedUserName = f.googleReaderEmail;
            for (Account a: accounts) {
                String acname = "GACCOUNT_" + a.name;
                if (acname.equals(inFeedUserName))
                    return new GoogleReaderClient(context, a);

            }

        } else {
            for (Account a: accounts) {
                String acname = "GACCOUNT_" + a.name;

                if (acname.equals(f.feedSource))
                    return new GoogleReaderClient(context, a);

            }
        }
        try {
            GoogleReaderSubFeedConfig.fromXml(f.feedSource);
        } catch (Exception ex) {}
		return null;
	}


	public Feed getFeed() {
		Feed f = new Feed();
		f.feedKind = getKind();
		f.feedSource = "Google Reader";
		f.category = f.feedSource;
		f.displayName = f.feedSource;
		f.showImages = true;
		f.showContent = true;
		f.preloadLinks = false;
		f.maxMessageCount = 50;
		return f;
	}
	
	
	/**
	 * Adds a label named after the article's source title, with the feed's root label as parent,
	 * to cat unless that id is already present. Blank titles are skipped.
	 */
	private void registerLabel(int appWidgetId, Article e, Feed f, HashMap cat) {
		// same as in loadPage - but here we don't create orphan labels.
		// only register labels for which already a rootlabel is present
		if (e.googleSourceTitle == null  || e.googleSourceTitle.trim().equals("") )
			return;

		Category c = new Category(e.googleSourceTitle);
		c.name = e.googleSourceTitle;

        // Loops until the cache entry for f.uuid holds the root label, calling loadPage in
        // between. That call builds entries only for the feeds that wrapInList returns.
        while (true) {

			if (cacheByFeed.containsKey(f.uuid.toString()) && ((HashMap) cacheByFeed.get(f.uuid.toString())).containsKey("Google Reader")) {
                c.parent = (Category) ((HashMap) cacheByFeed.get(f.uuid.toString())).get("Google Reader");
                if (!cat.containsKey(c.categoryId))
                    cat.put(c.categoryId, c);
                return;
            }

            loadPage(appWidgetId, f);
        }
		
		
	}
	
	
	
	@SuppressWarnings("unchecked")
	public ArrayList loadItems(int appWidgetId, Feed f) {

         // Fills the label caches for the feed, or for each of its sub-feeds when feedSource is a
         // config, before the article loop reads them.
         loadPage(appWidgetId, f);

        // Built from the email rather than from the fetched stream, and used as each article's
        // realFeedUrl and in the error article.
        String feedUrl = "GOOGLEREADER_" + f.googleReaderEmail;




    	FeedParser  p = null;

        try {
            GoogleReaderClient client = accountClientFor(f);
			ByteArrayInputStream is ;
            // Prefixed-email feeds fetch the stream named in feedSource; others fetch the whole
            // reading list. A non-positive limit becomes 50, here and in the handlers below.
            int count = f.maxMessageCount > 0 ? f.maxMessageCount : 50;
            if (f.googleReaderEmail.startsWith("GACCOUNT_"))
                is = client.fetchStream(f.feedSource, count);
            else
			    is = client.fetchReadingList(count);

			p = new FeedParser(is);

    		//try Atom
    		AtomHandler h = new AtomHandler();
    		h.setMaxEntries(count);

    		ArrayList parseResult = p.parse(context, h, appWidgetId);
    		// Falls back to RSS only when Atom gave an empty result or a single error article.
    		if (parseResult.size() == 0 || (parseResult.size() == 1 && ((Article)parseResult.get(0)).isError())) {

    			RssHandler rh = new RssHandler();
        		rh.setMaxEntries(count);
    			parseResult = p.parse(context, rh, appWidgetId);
    		}

            for (Object anEntries : parseResult) {
                Article e = (Article) anEntries;
                // New source labels go into the cached map itself, so later loadPage calls return
                // them too.
                HashMap labels = (HashMap) cacheByFeed.get(f.uuid.toString());
                registerLabel(appWidgetId, e, f, labels);
                e.feedCategory = f.category;
                e.showContent = f.showContent;
                e.realFeedUrl = feedUrl;
                e.feedUuid = f.uuid.toString();

                e.displayFeedSource = f.displayName + " - " + e.googleSourceTitle  ;

                e.setFeedColor(NamedColors.pickColor(e.googleFeedUrl).color);

                WidgetUtils.refreshReadState(context, e);
                e.appWidgetId = appWidgetId;


                // The image link is the first non-empty match in summary, content and description.
                // It is taken before those fields are reduced to plain text below.
                if (e.getImageLink() == null || e.getImageLink().equals(""))
                    e.setImageLink(WidgetUtils.extractFirstImageUrl(e.getSummary()));

                if (e.getImageLink() == null || e.getImageLink().equals(""))
                    e.setImageLink(WidgetUtils.extractFirstImageUrl(e.getContent()));

                if (e.getImageLink() == null || e.getImageLink().equals(""))
                    e.setImageLink(WidgetUtils.extractFirstImageUrl(e.getDescription()));



                // jsoup parses the HTML, and text() keeps only its text content.
                if (e.getSummary() != null)
                    e.setSummary(Parser.parse(e.getSummary(), "").text());

                if (e.getContent() != null)
                    e.setContent(Parser.parse(e.getContent(), "").text());


            }

            return parseResult;

        } catch (Exception e) {
    		// Any exception, including one caused by a null client from accountClientFor, results
    		// in a one-element list holding an error article.
    		ArrayList parseResult = new ArrayList();
            Article eMsg = WidgetUtils.createErrorMessage(context, e, appWidgetId, feedUrl, f);
    		parseResult.add(eMsg);
            e.printStackTrace();
            return parseResult;
        }

    }

    @Override
    public void storeItems( Feed f, ArrayList unreadSent) {
        GoogleReaderClient client = accountClientFor(f);            
            try {
			// Sends only articles that are read locally but not yet reported. readStored is set
			// after each successful markRead, so after an exception the unsent rest are tried
			// again on a later call.
			for (Object anUnreadSent : unreadSent) {
                Article a = (Article) anUnreadSent;
                if (a.read && !a.readStored) {
                    client.markRead(a.googleFeedUrl, a.googleMessageId);
                    a.readStored = true;
                    a.dateEstimated = true;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateItems(ArrayList readIds, ArrayList unstaredIds, ArrayList staredIds, ArrayList labelsAdded, ArrayList labelsRemoved) {

    }
	
	/**
	 * Merges the labels of every feed that wrapInList returns and skips any label already in the
	 * result (by equals), so a label shared by several sub-feeds appears once.
	 */
	public ArrayList loadPage(int appWidgetId, Feed feed) {

        ArrayList result = new ArrayList(); 

        Iterator<Feed> subFeeds = wrapInList(feed).iterator();
        while(subFeeds.hasNext()) {
            Feed subFeed = subFeeds.next();
            for (Object l: loadLabelsFor(appWidgetId, subFeed)) {
                Category cat = (Category)l;
                if (!result.contains(cat))
                    result.add(cat);
            }
        }

        return result;
    }

    /**
     * Builds the label map for one feed once and returns its values in a new list: the root label
     * plus one label per source title in the feed's loaded messages.
     */
    private ArrayList loadLabelsFor(int appWidgetId, Feed f){

        // The check is repeated inside the lock, so only one caller loads messages for a given
        // uuid.
        if (!cacheByFeed.containsKey(f.uuid.toString())) {
            synchronized (cacheByFeed) {
        		if (!cacheByFeed.containsKey(f.uuid.toString())) {

            		HashMap cat = new HashMap();
            		// Stored before loading, so the entry already exists when registerLabel runs
            		// below and its root-label check succeeds at once.
            		cacheByFeed.put(f.uuid.toString(), cat);
                    ArrayList realResult = WidgetUtils.loadFeedMessages(context, appWidgetId, null, f);

                    Category rootLabel = new Category("Google Reader");
                    rootLabel.name = "Google Reader";
                    rootLabel.parent = Category.getRoot();
                    cat.put(rootLabel.categoryId, rootLabel);

                    for (Object aRealResult : realResult) {
                        Article e = (Article) aRealResult;
                        if (e.googleSourceTitle == null || e.googleSourceTitle.trim().equals(""))
                            continue;

                        registerLabel(appWidgetId, e, f, cat);
                    }
                }
            }
		}

        return new ArrayList(((HashMap) cacheByFeed.get(f.uuid.toString())).values());

	}
}
