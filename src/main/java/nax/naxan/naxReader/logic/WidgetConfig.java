/*
 * Mutable bundle describing one unit of widget work, which WorkerPool.dispatch hands on to
 * UpdateWorker. Both constructors set the widget id, action, context and configurator, and the
 * second also sets a title and an index. The remaining public fields stay null until assigned
 * after construction, and widgetId's initial -1 is always overwritten.
 */
package nax.naxan.naxReader.logic;

import android.content.Context;

import java.util.UUID;

import nax.naxan.naxReader.configuration.ConfiguratorWidget;
import nax.naxan.naxReader.configuration.Feed;

final class WidgetConfig
{
    public int widgetId = -1;
    public TodoAction action;
    public SizeNode progress;
    public Feed feed;
    public String title;
    public int index;
    public Context context;
    public ConfiguratorWidget configurator;
    public UUID uuid;
    public FeedItem statusEntry;
    private int state = 1;

    public WidgetConfig(int widgetId, TodoAction action, Context context, ConfiguratorWidget configurator)
    {
        this.widgetId = widgetId;
        this.action = action;
        this.context = context;
        this.configurator = configurator;
    }

    public WidgetConfig(int widgetId, TodoAction action, Context context, ConfiguratorWidget configurator, String title, int index)
    {
        this.widgetId = widgetId;
        this.action = action;
        this.context = context;
        this.configurator = configurator;
        this.title = title;
        this.index = index;
    }
}
