/*
 * Gives the touched view focus on ACTION_DOWN or ACTION_UP when it lacks focus; the stored
 * XWebview is not read.
 */
package nax.naxan.naxReader.configuration;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener implements View.OnTouchListener
{
    private XWebview webview;
    
    FocusOnTouchListener(XWebview webview)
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
        // Returning false lets the view go on processing the same touch event normally.
        return false;
    }
}
