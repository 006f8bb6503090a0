package nax.naxan.naxReader.configuration;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import nax.naxan.naxReader.R;

final class FeedSelectionClickListener implements View.OnClickListener {
	final ConfigurationXWebview w;

	FeedSelectionClickListener(ConfigurationXWebview w) {
		this.w = w;
	}

	@Override
	public final void onClick(View v1) {
		String realUrl = w.webView.getUrl();
		// The button's tag carries the detected feed list; a null tag means nothing was detected
		// and the click is ignored.
		w.feedEntries = (ArrayList<ChoiceItem>) v1.getTag();

		if (w.feedEntries == null)
			return;

		// With no entries, the page URL itself is returned as the feed.
		if (w.feedEntries.size() == 0) {
			Intent icon = new Intent();
			icon.putExtra(ConfigurationXWebview.extraSelectedFeedUrl, realUrl);
			w.setResult(android.app.Activity.RESULT_OK, icon);
			w.finish();
		} else if (w.feedEntries.size() == 1) {
			Intent icon = new Intent();
			// A null single entry fails loudly with the page URL attached to the message.
			if (w.feedEntries.get(0) == null)
				throw new RuntimeException("URL: " + realUrl);
			icon.putExtra(ConfigurationXWebview.extraSelectedFeedUrl, w.feedEntries.get(0).href);
			icon.putExtra(ConfigurationXWebview.extraSelectedFeedTitle, w.feedEntries.get(0).title);
			w.setResult(android.app.Activity.RESULT_OK, icon);
			w.finish();
		} else {
			String[] adapterArray = new String[w.feedEntries.size()];
			int i = 0;
			for (ChoiceItem item : w.feedEntries) {
				adapterArray[i++] = item.title;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(v1.getContext());
			builder.setTitle(R.string.ChooseFeed);
			builder.setItems(adapterArray, new ConfigurationSelectListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
