/*
 * Clickable preference row whose caption and description come from layout attributes. A click
 * either calls the plain click listener directly or, when confirmation is enabled, shows a yes/no
 * dialog handled by LinkConfirmOkListener and LinkConfirmCancelListener. Only the confirmed path
 * reports true or false to the change listener.
 */
package nax.naxan.naxReader.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nax.naxan.naxReader.PrefStyleable;
import nax.naxan.naxReader.R;

public class PrefLinkRow extends LinearLayout implements View.OnClickListener {

	OnClickListener plainClickListener;
	private boolean confirmEnabled = false;
	private String prompt;
	private String yes;
	private String no;
	ValueChangeListener changeListener;
	OnClickListener cancelClickListener;
	
    public PrefLinkRow(Context context, AttributeSet attrs) {
          super(context, attrs);
          ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preflinkrow, this);
          this.setBackgroundResource(R.drawable.bg_prefclick);
          this.setOnClickListener(this);

          // Attribute indices follow PrefStyleable.linkRowStyle: 0 is the caption, 1 the
          // description, 2 the confirm flag, and 3 to 5 the prompt and button labels.
          TypedArray a = context.obtainStyledAttributes(attrs, PrefStyleable.linkRowStyle);
          final String caption = a.getString(0);
          final String description = a.getString(1);
          TextView captionView = (TextView)findViewById(R.id.caption);
          TextView descriptionView = (TextView)findViewById(R.id.description);
          
          captionView.setText(caption);
          descriptionView.setText(description);
          confirmEnabled = a.getBoolean(2, false);
          // Prompt and labels are read only when confirmation is on. Otherwise they stay null, and
          // onClick skips the dialog that would use them.
          if (confirmEnabled) {
          	prompt=a.getString(3);
          	yes=a.getString(4);
          	no=a.getString(5);
          }

          // The TypedArray must not be read after recycle, so every attribute is taken first.
          a.recycle();
    }
    
   public final void setPlainClickListener(OnClickListener clickListener) {
	   plainClickListener = clickListener;
   }

@Override
public void onClick(View v) {
	if (this.confirmEnabled) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(prompt)
		       .setCancelable(false)
		       .setCancelable(false)
		       .setPositiveButton(yes, new LinkConfirmOkListener(this, v))
                .setNegativeButton(no, new LinkConfirmCancelListener(this, v));
		AlertDialog alert = builder.create();
		alert.show();
	} else {
	   if (plainClickListener != null) { 
		   plainClickListener.onClick(v);
	   }
	}		
}

public final void setChangeListener(ValueChangeListener valueChangeListener) {
	changeListener = valueChangeListener;
}
}
