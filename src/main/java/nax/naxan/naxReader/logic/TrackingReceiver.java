/*
 * Broadcast receiver that hands each received intent to a freshly created Google Analytics
 * AnalyticsReceiver. The public no-argument constructor is needed for the system to instantiate
 * it.
 */
package nax.naxan.naxReader.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;

public class TrackingReceiver  extends BroadcastReceiver
{
    public TrackingReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        new AnalyticsReceiver().onReceive(context, intent);
    }
}
