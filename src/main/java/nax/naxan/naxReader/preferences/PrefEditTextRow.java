/*
 * A preference row that holds a string value and edits it in a dialog with a single text field.
 * onClick builds the dialog from the stored title, message and input type, pre-filled with the
 * current value. The OK and Cancel buttons go to EditTextSaveListener, which receives this row and
 * the field, and EditTextCancelListener, which receives this row. setValue stores the value and
 * updates the displayed text. valueProvider and changeListeners are only stored in this class and
 * never called here.
 */
package nax.naxan.naxReader.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nax.naxan.naxReader.PrefStyleable;
import nax.naxan.naxReader.R;

public class PrefEditTextRow extends LinearLayout implements View.OnClickListener {
    private String message;
    String value;
    private String extraTextOne;
    private String extraTextTwo;
    private String dialogTitle;
    private boolean masked=false;
    private int inputType=InputType.TYPE_CLASS_TEXT;
    private TextView descriptionView;
    private TextView captionView;
    private TextView valueView;
    ValueConverter valueProvider;
    ArrayList changeListeners=new ArrayList();

    public PrefEditTextRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.prefedittextrow, this);
        setOnClickListener(this);
        setBackgroundResource(R.drawable.bg_prefclick);

        TypedArray a=context.obtainStyledAttributes(attrs, PrefStyleable.EDIT_TEXT_ROW);

        // The attribute at index 1 feeds both the dialog message and the description, so both show
        // the same text.
        message = a.getString(1);
        captionView = (TextView)findViewById(R.id.caption);
        valueView = (TextView)findViewById(R.id.ValueView);
        descriptionView = (TextView)findViewById(R.id.description);

        masked  = a.getBoolean(5, false);
        inputType=a.getInt(6, InputType.TYPE_CLASS_TEXT);
        captionView.setText(a.getString(0));
        // value is still null here, so this call only applies the shown or hidden state. It needs
        // valueView and inputType, which is why those are read first.
        setValue(value);
        descriptionView.setText(a.getString(1));

        dialogTitle=a.getString(2);
        extraTextOne=a.getString(3);
        extraTextTwo=a.getString(4);
        a.recycle();
    }

    public void setEnabled(boolean value){
        super.setEnabled(value);
        descriptionView.setEnabled(value);
        captionView.setEnabled(value);
        valueView.setEnabled(value);
    }

    /**
     * The value is displayed only when masked is true. It then shows as eight asterisks if
     * inputType includes the password variation bits, for example TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_PASSWORD. With masked false, the value view is hidden and cleared.
     */
    public final void setValue(String _value){
        value=_value;
        if(masked) {
            String displaymsg = value;
            if((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD ) {
                displaymsg = "********";
            }
            valueView.setText(displaymsg);
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setText("");
            valueView.setVisibility(View.GONE);
        }
    }

    public final String getValue() {
        return value;
    }

    public final void setValueProvider(ValueConverter provider){
        valueProvider=provider;
    }


    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        LinearLayout editContainer=new LinearLayout(getContext());
        editContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        builder.setTitle(dialogTitle);
        builder.setMessage(message);

        final EditText input=new EditText(getContext());
        input.setInputType(inputType);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editContainer.addView(input);
        // The field starts with the stored value, not the asterisks shown in the row.
        input.setText(value);
        builder.setCancelable(true);

        Resources resources=getContext().getResources();
        builder.setPositiveButton(resources.getString(R.string.OK), new EditTextSaveListener(this, input));
        builder.setNegativeButton(resources.getString(R.string.Cancel), new EditTextCancelListener(this));
        builder.setView(editContainer);
        AlertDialog alert=builder.create();
        // The soft input mode shows the keyboard together with the dialog and pans the window so
        // the field stays visible. It is set on the created dialog before show.
        input.requestFocus();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    public final void addChangeListener(ValueChangeListener listener) {
        changeListeners.add(listener);
    }
}
