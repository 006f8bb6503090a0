/*
 * Forwards WebView page-load progress to the XWebview's progressBar after multiplying it by 100;
 * for example, a reported 42 is set as 4200.
 */
package nax.naxan.naxReader.configuration;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient
{
    private XWebview webview;
    
    ProgressChromeClient(XWebview webview)
    {
        this.webview = webview;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress)
    {
        webview.progressBar.setProgress(newProgress * 100);
    }
}
