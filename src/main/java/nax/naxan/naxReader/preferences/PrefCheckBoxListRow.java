/*
 * A preference row that shows a caption, a description and, optionally, a comma-joined summary of
 * the chosen labels; a tap opens a multi-choice dialog. Labels (entries) and values (entryValues)
 * are parallel lists, so the value at index i has the label at index i. The selection is held as a
 * list of values; the dialog's CheckBoxSelectListener receives this row, and notifyChangeListeners
 * forwards old and new selections to the registered listeners.
 */
package nax.naxan.naxReader.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nax.naxan.naxReader.PrefStyleable;
import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;

/**
 * A preference row showing a multi-choice dialog; entries are the labels and entryValues the
 * matching values, kept in the same order.
 */
public class PrefCheckBoxListRow extends LinearLayout implements View.OnClickListener{
    TextView valueView;
    private String descriptionText;
    private String title;
    public  List entryValues;
    private TextView descriptionView;
    private List entries;
    /**
     * Holds values, not labels. setSelected replaces it with the caller's list itself rather than
     * a copy.
     */
    ArrayList selectedValues=new ArrayList();
    boolean showSummary=false;
    ArrayList changeListeners=new ArrayList();

    public PrefCheckBoxListRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.preflistrow, this);

        setOnClickListener(this);
        setBackgroundResource(R.drawable.bg_prefclick);

        TypedArray a=context.obtainStyledAttributes(attrs, PrefStyleable.CHECK_BOX_LIST_ROW);

        title = a.getString(2);
        CharSequence[] entries=a.getTextArray(4);
        CharSequence[] values=a.getTextArray(5);

        if(entries != null) {
            // Copying into String arrays makes each element a String, which the later casts in
            // onClick and getSelectedValues rely on. Arrays.asList gives fixed-size lists.
            this.entries = Arrays.asList(Arrays.asList(entries).toArray(new String[entries.length]));
        }
        if(values != null) {
            this.entryValues = Arrays.asList(Arrays.asList(values).toArray(new String[values.length]));
        }

        valueView = (TextView)findViewById(R.id.ValueView);
        TextView captionView     = (TextView)findViewById(R.id.caption);
        descriptionView          = (TextView)findViewById(R.id.description);

        CharSequence caption     = a.getString(0);
        descriptionText          = a.getString(1);
        showSummary              = a.getBoolean(3, false);

        captionView.setText(caption);
        descriptionView.setText(descriptionText);
        if(showSummary) {
            // Nothing is selected yet at this point, so the summary starts as an empty string.
            CharSequence value = TextUtils.join(", ", getSelectedLabels());
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setText("");
            valueView.setVisibility(View.GONE);
        }
        a.recycle();
    }

    /**
     * Updates only the summary; listeners are not notified. With values [a,b,c], labels [A,B,C]
     * and selection [c,a], the row shows "C, A", in selection order, because reordered is false.
     */
    public final void setSelected(ArrayList selected) {
        this.selectedValues = selected;
        if(showSummary) {
            ArrayList tmp=getSelectedLabels(false);
            CharSequence value = TextUtils.join(", ", tmp);
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setText("");
            valueView.setVisibility(View.GONE);
        }
    }

    /**
     * The summary is not refreshed here; it changes only on the next setSelected.
     */
    public final void setItems(ArrayList entries, ArrayList values) {
        this.entries = entries;
        this.entryValues = values;
    }

    public final ArrayList getSelectedValues() {
        return getSelectedValues(false);
    }

    /**
     * With reordered, the selected values come in the order of entryValues, and values unknown
     * to it are dropped.
     */
    public final ArrayList getSelectedValues(boolean reordered) {
        if(reordered) {
            // For example, entryValues [a,b,c] and selection [c,x,a] give [a,c], and x is dropped.
            ArrayList res=new ArrayList();
            for(Object _val : entryValues) {
                String val=(String)_val;
                if(selectedValues.contains(val)) {
                    res.add(val);
                }
            }
            return res;
        }
        return selectedValues;
    }

    /**
     * Maps each selected value to the label at its index in entryValues. A value that is missing,
     * or whose index is past the end of entries, is left out and reported as a BUG analytics event
     * instead of failing.
     */
    public final ArrayList getSelectedLabels(boolean reordered) {
        ArrayList res=new ArrayList();
        for(Object _selval : getSelectedValues(reordered)) {
            String selval=(String)_selval;
            int index=entryValues.indexOf(selval);
            if(index >= 0 && index < entries.size()) {
                res.add(entries.get(index).toString());
            } else {
                AnalyticsTracker.trackEvent("BUG", "PrefCheckBoxListRow", "selvalue " + selval, 0);
            }
        }
        return res;
    }

    public final ArrayList getSelectedLabels() {
        return getSelectedLabels(false);
    }

    /**
     * Greys out each text view along with the row. The caption view is looked up again because
     * only the value and description views are kept in fields.
     */
    @Override
    public void setEnabled(boolean value) {
        TextView captionView     = (TextView)findViewById(R.id.caption);
        captionView.setEnabled(value);
        valueView.setEnabled(value);
        descriptionView.setEnabled(value);
        super.setEnabled(value);
    }

    @Override
    public void onClick(View v) {
        // checked is sized by entries but filled by walking entryValues. So entryValues must not
        // be longer than entries, and both must share one order for the ticks to match the labels.
        String[] items=(String[])entries.toArray(new String[entries.size()]);
        boolean [] checked=new boolean[items.length];
        int i=0;
        for(Object _selval : entryValues) {
            String selval=(String)_selval;
            checked[i]=selectedValues.contains(selval);
            i++;
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMultiChoiceItems(items, checked, new CheckBoxSelectListener(this));
        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Calls each listener in registration order with the old and new value lists.
     */
    final void notifyChangeListeners(ArrayList oldValues, ArrayList newValues) {
        for(Object obj : changeListeners){
            ((ValueChangeListener)obj).onValueChanged(oldValues, newValues);
        }
    }

    public final void addChangeListener(ValueChangeListener listener) {
        changeListeners.add(listener);
    }
}
