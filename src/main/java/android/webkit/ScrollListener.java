package android.webkit;

/**
 * Told by MyWebView each time its content scrolls.
 */
public interface ScrollListener {
	/**
	 * Carries no offsets or view, only the fact that a scroll happened.
	 */
	void onScrolled();
}
