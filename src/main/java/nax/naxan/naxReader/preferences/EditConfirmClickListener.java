/*
 * Gates an edit action on a PrefArrayRow. When editEnabled is set, a click opens a dialog with
 * editPrompt whose buttons go to EditConfirmOkListener or EditConfirmCancelListener; otherwise the
 * click is passed straight to editYesListener.
 */
package nax.naxan.naxReader.preferences;

import android.app.AlertDialog;
import android.view.View;

final class EditConfirmClickListener implements View.OnClickListener {

	final PrefArrayRow row;

	EditConfirmClickListener(PrefArrayRow prefArrayRow) {
		row = prefArrayRow;
	}

	@Override
	public final void onClick(View v) {
        if (this.row.editEnabled) {
        	final View view = v;
    	  AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    	  // Back presses and outside taps do not close this dialog, so only its two buttons end
    	  // it.
    	  builder.setMessage(this.row.editPrompt)
    	         .setCancelable(false)
    	         .setCancelable(false)
    	         .setPositiveButton(this.row.editYes, new EditConfirmOkListener(this, view))
                 .setNegativeButton(this.row.editNo, new EditConfirmCancelListener(this, view));
    	  AlertDialog alert = builder.create();
    	  alert.show();
        } else {
        	// If edit is not enabled, editYesListener is called directly and must be non-null.
        	this.row.editYesListener.onClick(v);
        }
	}

}
