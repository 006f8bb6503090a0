/*
 * Decides, for each layout key, whether that MainLayoutStructure entry is offered under the
 * current page format and scroll setting. The page format is fixed when the filter is built, but
 * the scrollable checkbox is read on every call, so results follow its current state.
 */
package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.logic.ui.MainLayoutStructure;
import nax.naxan.naxReader.model.PageFormat;

final class AppearanceFilterProvider implements UrlPredicate {

    private PreferencesAppearance appearance;
    /**
     * Fixed for the life of this filter and only ever compared against A3.
     */
    private final PageFormat pageFormat;

    AppearanceFilterProvider(PreferencesAppearance preferencesAppearance, PageFormat wmode) {
        this.appearance = preferencesAppearance;
        this.pageFormat = wmode;
    }

    @Override
    public final boolean accept(String key) {
        // A3 accepts layouts with showRemoteList; otherwise showScrollButtons when scrollable is
        // checked, else showRowList.
        return this.pageFormat == PageFormat.A3 ?
                MainLayoutStructure.findByKey(key).showRemoteList : (pageFormat != PageFormat.A3 &&
                        this.appearance.scrollableCheckBox.isChecked()) ?
                MainLayoutStructure.findByKey(key).showScrollButtons :
                MainLayoutStructure.findByKey(key).showRowList;
    }
}
