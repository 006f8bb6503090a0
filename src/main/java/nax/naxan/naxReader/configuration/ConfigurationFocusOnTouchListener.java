/*
 * Touch listener that gives the touched view focus on press or release if it does not already have
 * it; the stored webview is not read.
 */
package nax.naxan.naxReader.configuration;

import android.view.MotionEvent;
import android.view.View;

final class ConfigurationFocusOnTouchListener implements View.OnTouchListener
{
    private ConfigurationXWebview webview;
    
    ConfigurationFocusOnTouchListener(ConfigurationXWebview webview)
    {
        this.webview = webview;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            if (!v.hasFocus())
            {
                    v.requestFocus();
            }
            break;
        }
        // Returning false leaves the touch unconsumed, so the view still handles it as usual after
        // focus is requested.
        return false;
    }
}
