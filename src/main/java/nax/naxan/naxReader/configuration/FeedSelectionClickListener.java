/*
 * Click handler whose outcome depends on the feed list stored as the clicked view's tag. With no
 * tag it does nothing, an empty list returns the page URL itself, and one entry returns that
 * entry's href and title. With several entries it opens a picker handled by
 * ConfigurationSelectListener.
 */
package nax.naxan.naxReader.configuration;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import nax.naxan.naxReader.R;

final class FeedSelectionClickListener implements View.OnClickListener {
	final ConfigurationXWebview webview;

	FeedSelectionClickListener(ConfigurationXWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(View v) {
		String realUrl = webview.webView.getUrl();
		// The tag is written to webview.feedEntries before the null check, so a null tag also
		// clears that field.
		webview.feedEntries = (ArrayList<ChoiceItem>) v.getTag();

		if (webview.feedEntries == null)
			return;

		if (webview.feedEntries.size() == 0) {
			Intent result = new Intent();
			// With an empty list, the WebView's current URL is taken to be the feed itself.
			result.putExtra(ConfigurationXWebview.extraSelectedFeedUrl, realUrl);
			webview.setResult(android.app.Activity.RESULT_OK, result);
			webview.finish();
		} else if (webview.feedEntries.size() == 1) {
			Intent result = new Intent();
			// A null single entry throws, and the message carries the page URL.
			if (webview.feedEntries.get(0) == null)
				throw new RuntimeException("URL: " + realUrl);
			result.putExtra(ConfigurationXWebview.extraSelectedFeedUrl, webview.feedEntries.get(0).href);
			result.putExtra(ConfigurationXWebview.extraSelectedFeedTitle, webview.feedEntries.get(0).title);
			webview.setResult(android.app.Activity.RESULT_OK, result);
			webview.finish();
		} else {
			String[] adapterArray = new String[webview.feedEntries.size()];
			int i = 0;
			for (ChoiceItem item : webview.feedEntries) {
				// Titles fill the dialog rows in list order, so a row's position equals its
				// entry's index in feedEntries; a null title shows as an empty row.
				adapterArray[i++] = item.title;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			builder.setTitle(R.string.ChooseFeed);
			builder.setItems(adapterArray, new ConfigurationSelectListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
