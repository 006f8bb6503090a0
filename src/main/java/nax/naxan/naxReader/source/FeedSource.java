/*
 * Abstract base for feed plugins. Subclasses report a kind string, which PluginRegistry.findPlugin
 * matches against Feed.feedKind, and supply page and item loading, item storage, titles and a
 * Feed. As an ArrayRowEntry it can appear in a list, where getLabel shows getKindName and
 * getRowData returns the subclass's Feed.
 */
package nax.naxan.naxReader.source;

import android.content.Context;

import java.util.ArrayList;

import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.preferences.RowData;
import nax.naxan.naxReader.preferences.ArrayRowEntry;

public abstract class FeedSource
implements ArrayRowEntry
{
    protected Context context;

    public abstract String getKind();
    public abstract String getKindName();

    public abstract void updateItems(ArrayList titles, ArrayList links, ArrayList dates, ArrayList summaries, ArrayList contents);
    public abstract void storeItems(Feed feed, ArrayList items);

    public abstract ArrayList loadPage(int page, Feed feed);
    public abstract ArrayList loadItems(int startPage, Feed feed);

    public abstract String getTitle(Feed feed);

    public abstract Feed getFeed();

    /**
     * Returns a new list holding just the given feed, even when it is null.
     */
    public ArrayList wrapInList(Feed feed)
    {
        ArrayList list = new ArrayList();
        list.add(feed);
        return list;
    }

    public FeedSource(Context context)
    {
        this.context = context;
    }

    @Override
    public String getLabel()
    {
        return getKindName();
    }

    @Override
    public RowData getRowData()
    {
        return getFeed();
    }
}
