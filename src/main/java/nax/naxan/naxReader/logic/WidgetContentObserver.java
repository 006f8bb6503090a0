/*
 * Content observer that, on any change, asks the widget service to refresh the scroll cache for
 * its widget id through WidgetUtils.sendServiceAction. Passing a null Handler to super means
 * onChange is called directly, not posted to a Handler's thread.
 */
package nax.naxan.naxReader.logic;

import android.content.Context;
import android.database.ContentObserver;

final class WidgetContentObserver extends ContentObserver
{
    private Context context;
    private int widgetId = -1;

    public WidgetContentObserver(int widgetId, Context context)
    {
        super(null);
        this.widgetId = widgetId;
        this.context = context;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        WidgetUtils.sendServiceAction(context, widgetId, TodoAction.TODO_REFRESH_SCROLLCACHE.toString(), "non-scrollable ContentObserver: onChange");
    }
}
