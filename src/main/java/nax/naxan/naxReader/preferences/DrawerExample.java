/*
 * Activity showing a web view with a sliding drawer. It inflates the menued_webview layout, loads
 * a fixed start page into the web view and hands itself to the drawer's open and close listeners.
 * The views must exist first, so setContentView runs before any findViewById.
 */
package nax.naxan.naxReader.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SlidingDrawer;

import nax.naxan.naxReader.R;

public class DrawerExample extends Activity
{
    Button handleButton;
    private SlidingDrawer drawer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menued_webview);

        handleButton=(Button)findViewById(R.id.slideHandleButton);
        drawer=(SlidingDrawer)findViewById(R.id.SlidingDrawer);

        WebView webview=(WebView)findViewById(R.id.BrowserWebView);
        webview.loadUrl("http://www.golem.de");

        drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
        drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
    }
}
