/*
 * Hides the XWebview title bar only when menuState is 1, then sets it to 0, so running it again
 * does nothing.
 */
package nax.naxan.naxReader.configuration;

final class HideControlsRunnable implements Runnable
{
    private XWebview webview;
    
    HideControlsRunnable(XWebview webview)
    {
        this.webview = webview;
    }

    @Override
    public final void run()
    {
        if (webview.menuState == 1)
        {
            XWebview.hideTitleBar(webview);
            webview.menuState = 0;
        }
    }
}
