/*
 * Lazily built process-wide registry of feed plugins, filled with six plugins on the first
 * getInstance call. The instance field is volatile and is assigned only after the list is
 * complete, so with the double check no thread sees a partly filled registry. Only the Context
 * from the first call is used; later calls return the same instance and ignore their argument.
 * findPlugin maps a feed to the first plugin whose kind matches.
 */
package nax.naxan.naxReader.source;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import nax.naxan.naxReader.configuration.Feed;
import nax.naxan.naxReader.plugin.GoogleNewsSearchPlugin;
import nax.naxan.naxReader.plugin.GoogleReaderFeedPlugin;
import nax.naxan.naxReader.plugin.GoogleReaderOAuthFeedPlugin;
import nax.naxan.naxReader.plugin.FeedzillaPlugin;
import nax.naxan.naxReader.plugin.StandardPlugin;
import nax.naxan.naxReader.plugin.StocksYahooPlugin;

public final class PluginRegistry
{
    private static volatile PluginRegistry instance;
    private static Object lock = new Object();

    public ArrayList plugins;

    public static PluginRegistry getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    // Registration order matters: if two plugins reported the same kind,
                    // findPlugin would return the earlier one.
                    PluginRegistry registry = new PluginRegistry();
                    registry.plugins.add(new StandardPlugin(context));
                    registry.plugins.add(new GoogleNewsSearchPlugin(context));
                    registry.plugins.add(new GoogleReaderOAuthFeedPlugin(context));
                    registry.plugins.add(new StocksYahooPlugin(context));
                    registry.plugins.add(new FeedzillaPlugin(context));
                    registry.plugins.add(new GoogleReaderFeedPlugin(context));
                    instance = registry;
                }
            }
        }
        return instance;
    }

    /**
     * The public constructor builds an empty registry that is separate from the shared instance.
     */
    public PluginRegistry()
    {
        plugins = new ArrayList();
    }

    public final FeedSource findPlugin(Feed feed)
    {
        Iterator itr = plugins.iterator();
        while (itr.hasNext())
        {
            FeedSource plugin = (FeedSource)itr.next();
            if (feed.feedKind.equals(plugin.getKind()))
            {
                return plugin;
            }
        }
        // A feed whose kind matches no plugin gets a RuntimeException that names the kind and the
        // number of plugins searched; a null feedKind throws NullPointerException at the equals
        // call instead.
        throw new RuntimeException("FEEDKIND " + feed.feedKind + " not found in " + plugins.size());
    }
}
