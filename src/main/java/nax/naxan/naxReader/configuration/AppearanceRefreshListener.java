/*
 * Whenever the watched preference changes, asks the widget layout list on the shared appearance
 * screen to refresh its value; the old and new values are ignored.
 */
package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.preferences.ValueChangeListener;

final class AppearanceRefreshListener implements ValueChangeListener {

    private PreferencesAppearance appearance;

    AppearanceRefreshListener(PreferencesAppearance preferencesAppearance) {
        this.appearance = preferencesAppearance;
    }

    @Override
    public final void onValueChanged(Object oldVal, Object newVal) {
        this.appearance.widgetLayoutList.refreshValue();
    }
}
