package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.logic.ui.MainLayoutStructure;
import nax.naxan.naxReader.model.PageFormat;

/**
 * Decides which layout keys are offered for the given page format.
 */
final class AppearanceFilterProvider implements ValueFilter {

    private PreferencesAppearance appearance;
    private final PageFormat pageFormat;

    AppearanceFilterProvider(PreferencesAppearance preferencesAppearance, PageFormat wmode) {
        this.appearance = preferencesAppearance;
        this.pageFormat = wmode;
    }

    @Override
    public final boolean accept(String key) {
        // A3 accepts layouts with showDate; otherwise compactRows when scrollable is checked, else
        // showSource.
        return this.pageFormat == PageFormat.A3 ?
                MainLayoutStructure.findByKey(key).showDate : (pageFormat != PageFormat.A3 &&
                        this.appearance.scrollableCheckBox.isChecked()) ?
                MainLayoutStructure.findByKey(key).compactRows :
                MainLayoutStructure.findByKey(key).showSource;
    }
}
