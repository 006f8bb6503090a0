/*
 * On cancel, the stock configuration page still saves its values through saveValues before
 * finishing.
 */
package nax.naxan.naxReader.plugin.ui;

import android.view.View;

final class StockCancelClickListener implements View.OnClickListener {
    private ConfigPageStock page;

    StockCancelClickListener(ConfigPageStock page) {
        this.page=page;
    }

    @Override
    public final void onClick(View v) {
        page.saveValues();
        page.finish();
    }
}
