package nax.naxan.naxReader.preferences;

import android.content.DialogInterface;
import android.view.View;

//positive button of the edit confirmation dialog
final class EditConfirmOkListener implements DialogInterface.OnClickListener {

	private final View view;
	private EditConfirmClickListener owner;
	
	EditConfirmOkListener(EditConfirmClickListener owner, View v) {
		this.owner = owner;
		view = v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
         // The positive edit button invokes editYesListener.
         if (owner.row.editYesListener != null) {
        	 owner.row.editYesListener.onClick(this.view);
         }
		dialog.dismiss();
	}

}
