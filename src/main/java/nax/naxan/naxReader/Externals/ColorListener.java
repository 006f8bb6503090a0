package nax.naxan.naxReader.Externals;

/**
 * Receives the colour chosen in a ColorPickerDialog.
 */
public interface ColorListener {
	/**
	 * Called only by the dialog's OK button, with the full ARGB int of the chosen colour.
	 */
	void onColorSelected(int color);
}
