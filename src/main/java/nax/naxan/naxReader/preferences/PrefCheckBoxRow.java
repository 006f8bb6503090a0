/*
 * A preference row with a caption, description and checkbox, where tapping anywhere on the row
 * toggles the box. Every change to the box, whether by a tap or by setChecked, reaches
 * onCheckedChanged. That method first calls the single optional checkedListener, then each
 * registered ValueChangeListener with the old and new state.
 */
package nax.naxan.naxReader.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nax.naxan.naxReader.PrefStyleable;
import nax.naxan.naxReader.R;

public class PrefCheckBoxRow extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView descriptionView;
    private TextView captionView;
    private CheckBox checkBox;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private ArrayList changeListeners=new ArrayList();

    public PrefCheckBoxRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.prefcheckboxrow, this);
        setBackgroundResource(R.drawable.bg_prefclick);
        setOnClickListener(this);

        checkBox=(CheckBox)findViewById(R.id.checkbox);

        checkBox.setOnCheckedChangeListener(this);

        TypedArray a=context.obtainStyledAttributes(attrs, PrefStyleable.CHECK_BOX_ROW);

        String caption = a.getString(0);
        String description = a.getString(1);
        a.recycle();

        captionView = (TextView)findViewById(R.id.caption);
        descriptionView = (TextView)findViewById(R.id.description);

        captionView.setText(caption);
        descriptionView.setText(description);
    }

    /**
     * Setting the state the box already has triggers no listener, since CompoundButton reports
     * only actual changes.
     */
    public final void setChecked(boolean value) {
        checkBox.setChecked(value);
    }

    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    public final void setCheckedListener(CompoundButton.OnCheckedChangeListener listener){
        checkedListener=listener;
    }

    @Override
    public void onClick(View v) {
        // Toggling goes through the checkbox itself, so row taps and direct checkbox taps share
        // one notification path.
        setChecked(!checkBox.isChecked());
    }

    public final void addChangeListener(ValueChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * The old state is derived as !value because a checkbox has only two states. For example,
     * checking the box sends (false, true) to the listeners.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        if(checkedListener != null){
            checkedListener.onCheckedChanged(compoundButton, value);
        }
        for(Object obj : changeListeners){
            ((ValueChangeListener)obj).onValueChanged(!value, value);
        }
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        checkBox.setEnabled(value);
        captionView.setEnabled(value);
        descriptionView.setEnabled(value);
    }
}
