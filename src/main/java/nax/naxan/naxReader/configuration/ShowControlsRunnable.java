/*
 * Shows the XWebview title bar only when menuState is 0, then sets it to 1, so running it again
 * does nothing.
 */
package nax.naxan.naxReader.configuration;

final class ShowControlsRunnable implements Runnable
{
    private XWebview webview;
    
    ShowControlsRunnable(XWebview webview)
    {
        this.webview = webview;
    }

    @Override
    public final void run()
    {
        if (webview.menuState == 0)
        {
            XWebview.showTitleBar(webview);
            webview.menuState = 1;
        }
    }
}
