/*
 * Preference row for picking one value from labelled options. Labels and values come from layout
 * attributes or setEntries as two parallel lists, where position i of one matches position i of
 * the other. A click builds a single-choice dialog, narrowed by the optional UrlPredicate filter,
 * and OptionSelectListener writes the choice back and notifies listeners. refreshValue moves a
 * value the filter rejects onto an accepted one.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import nax.naxan.naxReader.PrefStyleable;
import nax.naxan.naxReader.R;
import nax.naxan.naxReader.configuration.UrlPredicate;

public class PrefOptionListRow extends LinearLayout implements View.OnClickListener {

    private String title;
	private List entries;
	private List entryValues;
	String value;
	TextView valueView;
	boolean showValue = false;
	private ArrayList listeners = new ArrayList();
	private UrlPredicate filter = null;
	private TextView descriptionView;
	private String descriptionText;
    
    public PrefOptionListRow(Context context, AttributeSet attrs) {
          super(context, attrs);
          ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.preflistrow, this);
          this.setOnClickListener(this);
          this.setBackgroundResource(R.drawable.bg_prefclick);
          
          // Attribute indices follow PrefStyleable.optionListStyle: 0 is the caption, 1 the
          // description, 2 the dialog title, 3 showValue, 4 the labels, and 5 the values.
          TypedArray a = context.obtainStyledAttributes(attrs, PrefStyleable.optionListStyle);
          title = a.getString(2);
          CharSequence[] entriesArray = a.getTextArray(4);
          CharSequence[] entryValuesArray = a.getTextArray(5);
          if (entriesArray != null) this.entries = Arrays.asList(Arrays.asList(entriesArray).toArray(new String[entriesArray.length]));
          if (entryValuesArray != null) this.entryValues = Arrays.asList(Arrays.asList(entryValuesArray).toArray(new String[entryValuesArray.length]));
          valueView = (TextView)findViewById(R.id.ValueView);
          final String caption = a.getString(0);
          descriptionText = a.getString(1);
          TextView captionView = (TextView)findViewById(R.id.caption);
          descriptionView = (TextView)findViewById(R.id.description);
          
          showValue = a.getBoolean(3, false);
          
          captionView.setText(caption);
          descriptionView.setText(descriptionText);
          // value is still null at this point, so a shown value reads n/a until setValue runs.
          if (showValue) {
        	  valueView.setText(this.getDisplayValue());
        	  valueView.setVisibility(View.VISIBLE);
          } else {
        	  valueView.setText("");
        	  valueView.setVisibility(View.GONE);
          }
          a.recycle();
    }
    
	/**
	 * Updates the shown label without notifying listeners, unlike a choice made in the dialog.
	 */
	public final void setValue(String newValue) {
		value = newValue;
		if (showValue) {
      	  valueView.setText(this.getDisplayValue());
      	  valueView.setVisibility(View.VISIBLE);
        } else {
      	  valueView.setText("");
      	  valueView.setVisibility(View.GONE);
        }
	}

	/**
	 * Both lists must stay parallel. The shown label is not refreshed here; it changes on the next
	 * setValue or dialog choice.
	 */
	public final void setEntries(List newEntries, List values) {
		entries = newEntries;
		entryValues = values;
	}

	public final String getValue() {
		return value;
	}
	
	/**
	 * Maps a value to its label by position. With values [a, b] and labels [Alpha, Beta], b gives
	 * Beta; a null or unknown value gives null.
	 */
	private String lookupEntry(String entryValue) {
		String result = null;
		if (entryValue != null) {
			int index = entryValues.indexOf(entryValue);
			if (index >= 0) result = entries.get(index).toString();
		}
		return result;
	}

	public final String getDisplayValue() {
		String result = lookupEntry(this.value);
		
		// Unset or unknown values display as n/a.
		if (result == null) return "n/a";
		return result;
	}

	@Override
	public void setEnabled(boolean enabled) {
		TextView captionView = (TextView)findViewById(R.id.caption);
		captionView.setEnabled(enabled);
		valueView.setEnabled(enabled);
		TextView descriptionView = (TextView)findViewById(R.id.description);
		descriptionView.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		List computedEntries = new ArrayList();
		List computedValues = new ArrayList();
		
		// With a filter, only accepted values and their labels are kept, in their original order;
		// without one, the full lists are used.
		if (filter != null) {
			for(Iterator i = this.entryValues.iterator(); i.hasNext();) {
				String val = (String)i.next();
				String entry = lookupEntry(val);
				
				if (filter.accept(val)) {
					computedEntries.add(entry);
					computedValues.add(val);
				}
			}
		} else {
			computedEntries.addAll(entries);
			computedValues.addAll(entryValues);
		}
		
        final String[] array = (String[])computedEntries.toArray(new String[computedEntries.size()]);
        // This is an index in the possibly filtered list. It is -1 when the current value is
        // missing or filtered out, which leaves no item checked.
        int checkedItem = computedValues.indexOf(value);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        // The listener gets the same filtered value list, so a tapped position maps to the value
        // shown there.
        builder.setSingleChoiceItems(array, checkedItem, new OptionSelectListener(this, computedValues));
        AlertDialog alert = builder.create();
        alert.show();
	}

	public final void notifyListeners(String lastValue, String currentValue) {
		for(Iterator it = listeners.iterator(); it.hasNext();) {
			ValueChangeListener listener = (ValueChangeListener)it.next();
			listener.onValueChanged(lastValue, currentValue);
		}
	}

	public final void addListener(ValueChangeListener valueChangeListener) {
		listeners.add(valueChangeListener);
	}
	
	public final void setFilter(UrlPredicate newFilter) {
		filter = newFilter;
	}

	public final void refreshValue() {
		if (filter != null) {
			List validValues = new ArrayList();
			for(Iterator i = this.entryValues.iterator(); i.hasNext();) {
				String val = (String)i.next();
				String entry = lookupEntry(val);
				
				if (filter.accept(val)) {
					validValues.add(val);
				}
			}
			
			// Values [x, y, z] with a filter accepting y and z turn a value of x into y. If
			// nothing is accepted, the value is kept, and without a filter nothing changes.
			if (!validValues.contains(this.value) && validValues.size() > 0) {
				setValue((String)validValues.get(0));
			}
		}
	}
}
