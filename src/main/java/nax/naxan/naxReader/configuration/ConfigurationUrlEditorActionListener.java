/*
 * Loads the typed URL into the configuration WebView when the user presses Enter or the keyboard's
 * Go action, then hides the soft keyboard.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class ConfigurationUrlEditorActionListener implements TextView.OnEditorActionListener {
	private ConfigurationXWebview webview;

	ConfigurationUrlEditorActionListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null for IME actions, so the key code is checked only when an event exists; the
		// Go action is enough on its own.
		if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO) {
			String url = v.getText().toString();

			// The text is loaded exactly as typed, with no scheme added.
			webview.webView.loadUrl(url);
			InputMethodManager inputManager = (InputMethodManager) webview.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		// Returning false leaves other editor actions to their default handling.
		return false;
	}
}
