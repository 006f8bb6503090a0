/*
 * Supplies articles from a Google Reader account that signs in with an email and a password.
 * loadItems first makes sure a label map exists for the feed's uuid. It then fetches an Atom
 * stream through ReaderHttpClient, parses it (falling back to RSS) and fills in each article's
 * feed data, image link and plain-text bodies, registering each source title as a label. loadPage
 * builds the label map once per uuid and returns its labels; storeItems reports locally read
 * articles back to the server.
 */
package nax.naxan.naxReader.plugin;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.logic.NamedColors;
import nax.naxan.naxReader.logic.WidgetUtils;
import nax.naxan.naxReader.plugin.ui.ConfigPageGoogleReaderPWAuth;
import nax.naxan.naxReader.model.Article;
import nax.naxan.naxReader.model.Category;
import nax.naxan.naxReader.parser.AtomHandler;
import nax.naxan.naxReader.parser.FeedParser;
import nax.naxan.naxReader.parser.RssHandler;
import nax.naxan.naxReader.specific.GoogleReader.ReaderHttpClient;
import nax.naxan.naxReader.source.FeedSource;

import org.jsoup.parser.Parser;

@SuppressWarnings("ALL")

public final class GoogleReaderFeedPlugin extends FeedSource {


    /**
     * Label cache per feed uuid, filled once by loadPage; maps category id to Category.
     */
    private HashMap cacheByFeed = new HashMap();

    public GoogleReaderFeedPlugin(Context context) {
        super(context);
    }

    public String getKind() {
		return "GOOGLEREADER";
	}

	public String getKindName() {
		return context.getResources().getString(R.string.GoogleReader);
	}

	public Class getTargetClass() {
		return ConfigPageGoogleReaderPWAuth.class;
	}

	/**
	 * Template for a new feed of this kind, with images and content shown and link preloading off.
	 */
	public Feed getFeed() {
		Feed f = new Feed();
		f.feedKind = getKind();
		f.feedSource = "Google Reader";
		f.category = f.feedSource;
		f.displayName = f.feedSource;
		f.showImages = true;
		f.showContent = true;
		f.preloadLinks = false;
		f.googleReaderEmail = "@googlemail.com";
		return f;
	}
	
	
    /**
     * Builds a new client on every call from the email and password stored on the feed.
     */
    private ReaderHttpClient createClient( Feed f) {
        return new ReaderHttpClient(context, f.googleReaderEmail, f.googleReaderPassword );
    }

    @SuppressWarnings("unchecked")
    public ArrayList loadItems(int appWidgetId, Feed f) {

         // Called first so the label map for this feed's uuid exists before the loop below reads
         // it.
         loadPage(appWidgetId, f);

        // Used as each article's realFeedUrl and in the error article; an email of "x" gives
        // "GOOGLEREADER_x".
        String feedUrl = "GOOGLEREADER_" + f.googleReaderEmail;




    	FeedParser  p = null;

        try {
			ReaderHttpClient client = createClient(f);
			// A non-positive limit falls back to 50 items, from the server and in the handlers below.
			int count = f.maxMessageCount > 0 ? f.maxMessageCount : 50;
			ByteArrayInputStream is = client.fetchAtomStream(count);

			p = new FeedParser(is);

    		//try Atom
    		AtomHandler h = new AtomHandler();
    		h.setMaxEntries(count);

    		ArrayList parseResult = p.parse(context, h, appWidgetId);
    		// RSS is tried only when Atom returned nothing or a single error article; a single
    		// valid article is kept.
    		if (parseResult.size() == 0 || (parseResult.size() == 1 && ((Article)parseResult.get(0)).isError())) {

    			RssHandler rh = new RssHandler();
        		rh.setMaxEntries(count);
    			parseResult = p.parse(context, rh, appWidgetId);
    		}

            for (Object anEntries : parseResult) {
                Article e = (Article) anEntries;
                // New labels go into the cached map itself, so sources first seen here also appear
                // in later loadPage results.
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


                // The image link falls back through summary, content and description, in that
                // order. This runs before summary and content are reduced to plain text below, so
                // the searches still see the original markup.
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
    		// Any failure, whether in the fetch, the parsing or the loop, is returned as a list
    		// holding one error article instead of being thrown.
    		ArrayList parseResult = new ArrayList();
            Article eMsg = WidgetUtils.createErrorMessage(context, e, appWidgetId, feedUrl, f);
    		parseResult.add(eMsg);
            e.printStackTrace();
            return parseResult;
        }

    }

    @Override
    public void storeItems( Feed f, ArrayList unreadSent) {
        ReaderHttpClient client = createClient(f);
        try {
            // Sends only articles that are read but not yet reported, and sets readStored after
            // each successful markRead. An exception, which is discarded, stops the loop, and the
            // remaining articles are sent on a later call.
            for (Object anUnreadSent : unreadSent) {
                Article a = (Article) anUnreadSent;
                if (a.read && !a.readStored) {
                    client.markRead(a.googleFeedUrl, a.googleMessageId);
                    a.readStored = true;
                    a.dateEstimated = true;
                }
            }


        } catch (Exception e) {
        }
    }

    public void updateItems(ArrayList readIds, ArrayList unstaredIds, ArrayList staredIds, ArrayList labelsAdded, ArrayList labelsRemoved) {

    }

    /**
     * Adds a label for the article's source title to cat, with the feed's "Google Reader" root
     * label as its parent. If a label with the same id is already there it is kept, so the first
     * one wins.
     */
    private void registerLabel(int appWidgetId, Article e, Feed f, HashMap cat) {
		// same as in loadPage - but here we don't create orphan labels.
		// only register labels for which already a rootlabel is present
		if (e.googleSourceTitle == null  || e.googleSourceTitle.trim().equals("") )
			return;

		Category c = new Category(e.googleSourceTitle);
		c.name = e.googleSourceTitle;

        // Repeats until the feed's cache map holds the "Google Reader" entry. In between it calls
        // loadPage, which builds that map only when the feed's uuid has no entry yet.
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

	/**
	 * Returns every label cached for the feed, meaning the root label plus one per source title,
	 * as a new list in HashMap order.
	 */
	public ArrayList loadPage(int appWidgetId, Feed f) {

		// The test outside the lock skips locking once the map exists; the repeated test inside
		// the lock lets only one caller build it.
		if (!cacheByFeed.containsKey(f.uuid.toString())) {
            synchronized (cacheByFeed) {
        		if (!cacheByFeed.containsKey(f.uuid.toString())) {

            		HashMap cat = new HashMap();
            		// The empty map is stored before the messages load, so any later check for
            		// this uuid finds it and the build runs only once.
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

	public String getTitle(Feed f) {
		return f.feedSource + " (" + f.googleReaderEmail + ")";
	}
}
