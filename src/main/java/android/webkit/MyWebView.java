package android.webkit;

import android.content.Context;

/**
 * A WebView that tells its listener whenever its content scrolls.
 */
public class MyWebView extends WebView {
	private ScrollListener listener;

	public MyWebView(Context context) {
		super(context);
	}

	// Sets the scroll listener; null clears it.
	public void setScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener is told only after the superclass has handled the change, and only while
		// one is set.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrolled();
		}
	}
}
