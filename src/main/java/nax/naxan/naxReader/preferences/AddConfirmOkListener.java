package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

//positive button of the add confirmation dialog
final class AddConfirmOkListener implements DialogInterface.OnClickListener {

   private final View view;
	private AddConfirmClickListener owner;
	
	/**
	 * The listener reaches the row's listeners through the owner, so it sees any listener set
	 * after the dialog was built.
	 */
	AddConfirmOkListener(AddConfirmClickListener owner, View v) {
		this.owner = owner;
		view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
         // The positive add button invokes the row's addYesListener.
         if (owner.row.addYesListener != null) {
        	 owner.row.addYesListener.onClick(this.view);
         }
		dialog.dismiss();
	}

}
