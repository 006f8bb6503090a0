/*
 * Handles taps on a links popup entry: the tapped view's tag must hold an Intent, which is started
 * before the popup closes itself.
 */
package nax.naxan.naxReader.logic.ui;

import android.content.Intent;
import android.view.View;

final class LinksPopupClickListener implements View.OnClickListener {
    private LinksPopup popup;

    LinksPopupClickListener(LinksPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        Intent i = (Intent) v.getTag();
        popup.startActivity(i);
        popup.finish();
    }
}
