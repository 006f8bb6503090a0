/*
 * Saves the text typed into a PrefEditTextRow's dialog. It runs the row's value provider, gives
 * each change listener the old and new text, then stores the new value and closes the dialog.
 */
package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Iterator;

//onclick listener for the 'save value' button
final class EditTextSaveListener implements DialogInterface.OnClickListener {

	private final EditText input;
	private PrefEditTextRow row;

	EditTextSaveListener(PrefEditTextRow prefEditTextRow, EditText input) {
		row = prefEditTextRow;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		   String newValue = input.getText().toString();
           if (row.valueProvider != null) row.valueProvider.convert(newValue);
           for(Iterator it = row.changeListeners.iterator(); it.hasNext();) {
        	   ValueChangeListener listener = (ValueChangeListener)it.next();
        	   // Listeners read row.value before setValue replaces it, so they still see the
        	   // previous value.
        	   listener.onValueChanged(row.value, newValue);
           }
           row.setValue(newValue);
		   dialog.dismiss();
	}

}
