/*
 * The OK button on the stock page finishes it with RESULT_CANCELED and an empty intent, without
 * calling saveValues as the cancel listener does.
 */
package nax.naxan.naxReader.plugin.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class StockOkClickListener implements View.OnClickListener {
    private ConfigPageStock page;

    StockOkClickListener(ConfigPageStock page) {
        this.page=page;
    }

    @Override
    public final void onClick(View v) {
        page.setResult(Activity.RESULT_CANCELED, new Intent());
        page.finish();
    }
}
