/*
 * Handles a pick in the feed choice dialog: the chosen entry's link and title go back to the
 * webview activity's caller with RESULT_OK, and that activity closes.
 */
package nax.naxan.naxReader.configuration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ConfigurationSelectListener implements DialogInterface.OnClickListener {

    private FeedSelectionClickListener host;

    ConfigurationSelectListener(FeedSelectionClickListener feedSelectionClickListener) {
        this.host = feedSelectionClickListener;
    }

    @Override
    public final void onClick(DialogInterface d, int idx) {

        // The dialog index is used directly as a position in feedEntries, so the dialog items must
        // be listed in the same order.
        ChoiceItem link = this.host.webview.feedEntries.get(idx);

        Intent intent = new Intent();
        intent.putExtra(ConfigurationXWebview.extraSelectedFeedUrl, link.href);
        intent.putExtra(ConfigurationXWebview.extraSelectedFeedTitle, link.title);
        this.host.webview.setResult(Activity.RESULT_OK, intent);

        this.host.webview.finish();
    }
}
