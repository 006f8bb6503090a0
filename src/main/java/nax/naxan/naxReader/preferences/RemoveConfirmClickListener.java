/*
 * Gates removal of a PrefArrayRow entry. When removeEnabled is set, a click opens a dialog with
 * removePrompt whose buttons go to RemoveConfirmOkListener or RemoveConfirmCancelListener;
 * otherwise removeYesListener is called at once.
 */
package nax.naxan.naxReader.preferences;

import android.app.AlertDialog;
import android.view.View;

final class RemoveConfirmClickListener implements View.OnClickListener {

	final PrefArrayRow row;

	RemoveConfirmClickListener(PrefArrayRow prefArrayRow) {
		row = prefArrayRow;
	}

	@Override
	public final void onClick(View v) {
		if (this.row.removeEnabled == true) {
			final View view = v;
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	    	  // Back presses and outside taps do not close this dialog, so the user has to answer
	    	  // it.
	    	  builder.setMessage(this.row.removePrompt)
	    	         .setCancelable(false)
	    	         .setCancelable(false)
	    	         .setPositiveButton(this.row.removeYes, new RemoveConfirmOkListener(this, view))
	                 .setNegativeButton(this.row.removeNo, new RemoveConfirmCancelListener(this, view));
	    	  AlertDialog alert = builder.create();
	    	  alert.show();
		} else {
			// If remove is not enabled, removeYesListener is called directly and must be non-null.
			this.row.removeYesListener.onClick(v);
		}
	}

}
