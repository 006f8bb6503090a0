/*
 * Gates an add action on a PrefArrayRow. When the row's addEnabled flag is set, a click opens a
 * dialog that shows addPrompt and whose buttons go to AddConfirmOkListener or
 * AddConfirmCancelListener; otherwise the click goes straight to addYesListener.
 */
package nax.naxan.naxReader.preferences;

import android.app.AlertDialog;
import android.view.View;

final class AddConfirmClickListener implements View.OnClickListener {

	final PrefArrayRow row;

	AddConfirmClickListener(PrefArrayRow prefArrayRow) {
		row = prefArrayRow;
	}

	@Override
	public final void onClick(View v) {
		// If add is not enabled, addYesListener is called directly and must be non-null.
		if (this.row.addEnabled) {
			final View view = v;
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	    	  // The dialog is not cancelable, so back presses and outside taps leave it open and
	    	  // the user has to pick one of the two buttons.
	    	  builder.setMessage(this.row.addPrompt)
	    	         .setCancelable(false)
	    	         .setCancelable(false)
	    	         .setPositiveButton(this.row.addYes, new AddConfirmOkListener(this, view))
	                 .setNegativeButton(this.row.addNo, new AddConfirmCancelListener(this, view));
	    	  AlertDialog alert = builder.create();
	    	  alert.show();
		} else {
			this.row.addYesListener.onClick(v);
		}
	}

}
