/*
 * Hands the widget's collection view an RssRemoteViewsFactory built from the application context
 * and the binding intent.
 */
package nax.naxan.naxReader.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MessageWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new RssRemoteViewsFactory(getApplicationContext(), intent);
	}
}
