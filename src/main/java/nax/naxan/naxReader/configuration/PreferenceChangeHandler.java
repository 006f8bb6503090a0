/*
 * Reacts to changes of the big-buttons checkbox in PreferencesAppearance: when it is unchecked,
 * the shown-icons value "4" is added to the selection if missing, and the row is given the updated
 * list.
 */
package nax.naxan.naxReader.configuration;

import nax.naxan.naxReader.preferences.ValueChangeListener;

final class PreferenceChangeHandler implements ValueChangeListener {
	private PreferencesAppearance appearance;

	PreferenceChangeHandler(PreferencesAppearance appearance) {
		this.appearance = appearance;
	}

	@Override
	public final void onValueChanged(final Object previous, final Object newValue) {
	    // newValue must be a Boolean; a true value leaves the icon selection unchanged.
	    if (!((Boolean) newValue)) {
	        if (!appearance.shownIconsList.getSelectedValues().contains("4")) {
	            appearance.shownIconsList.getSelectedValues().add("4");
	            appearance.shownIconsList.setSelected(appearance.shownIconsList.getSelectedValues());
	        }
	    }
	}
}
