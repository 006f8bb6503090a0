package nax.naxan.naxReader.configuration;

import java.util.ArrayList;

import nax.naxan.naxReader.logic.ui.MainLayoutStructure;
import nax.naxan.naxReader.preferences.ValueChangeListener;

/**
 * Enables or locks dependent appearance options whenever another layout structure is picked.
 */
final class AppearanceSelectionListener implements ValueChangeListener {

    private PreferencesAppearance appearance;

    AppearanceSelectionListener(PreferencesAppearance preferencesAppearance) {
        this.appearance = preferencesAppearance;
    }

    @Override
    public final void onValueChanged(Object oldVal, Object newVal) {
        MainLayoutStructure structure = MainLayoutStructure.findByKey((String) newVal);

        // Layouts without a configure button force big buttons on and lock the choice.
        if (!structure.showConfigureButton) {
            appearance.bigButtons.setChecked(true);
            appearance.bigButtons.setEnabled(false);
        }
        else {
            appearance.bigButtons.setEnabled(true);
        }
        // With no configure, mark-all-as-read or refresh button there is nowhere to show icons, so
        // the selection is cleared and locked.
        if (!structure .showConfigureButton && !structure.showMarkAllAsRead && !structure.showRefreshButton) {
            appearance.shownIconsList.setSelected(new ArrayList<String>());
            appearance.shownIconsList.setEnabled(false);
        }
        else {
            appearance.shownIconsList.setEnabled(true);
        }
        // Layouts without category slots allow only a single category.
        if(!structure.showCategories) {
            appearance.categoryModeList.setValue("Show 1 categories");
            appearance.categoryModeList.setEnabled(false);
        }
        else {
            appearance.categoryModeList.setEnabled(true);
        }

        // Title size and color matter only when title bar, categories or status bar are shown.
        if(!structure.showTitleBar && !structure.showCategories && !structure.showStatusBar) {
            appearance.widgetTitleTextSize.setEnabled(false);
            appearance.widgetTitleColor.setEnabled(false);
        }
        else {
            appearance.widgetTitleTextSize.setEnabled(true);
            appearance.widgetTitleColor.setEnabled(true);
        }
    }
}
