/*
 * Callback for a preference's previous and new value; either may be null.
 */
package nax.naxan.naxReader.preferences;

public interface ValueChangeListener {
	void onValueChanged(Object oldValue, Object newValue);
}
