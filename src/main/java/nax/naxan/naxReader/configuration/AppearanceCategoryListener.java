/*
 * Keeps the big-buttons option on the shared PreferencesAppearance screen in step with a
 * multi-select preference whose new value arrives as a list of strings.
 */
package nax.naxan.naxReader.configuration;

import java.util.ArrayList;

import nax.naxan.naxReader.preferences.ValueChangeListener;

final class AppearanceCategoryListener implements ValueChangeListener {

    private PreferencesAppearance appearance;

    AppearanceCategoryListener(PreferencesAppearance preferencesAppearance) {
        this.appearance = preferencesAppearance;
    }

    @Override
    public final void onValueChanged(Object oldVal, Object newVal) {
        ArrayList<String> selectedValues = (ArrayList<String>) newVal;
        // If "4" is among the selected values nothing changes; any selection without it checks big
        // buttons, and this listener never unchecks them.
        if (selectedValues.contains("4")) {
            return;
        }
        this.appearance.bigButtons.setChecked(true);
    }
}
