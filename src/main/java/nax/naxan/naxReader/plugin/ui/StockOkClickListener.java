package nax.naxan.naxReader.plugin.ui;

import android.view.View;

final class StockOkClickListener implements View.OnClickListener {
    private ConfigPageStock page;

    StockOkClickListener(ConfigPageStock page) {
        this.page=page;
    }

    /**
     * Saves the values, which sets RESULT_OK, before closing.
     */
    @Override
    public final void onClick(View v) {
        page.saveValues();
        page.finish();
    }
}
