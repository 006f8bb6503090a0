/*
 * A preference row that lists the items of an ArrayRowModel as child rows with edit and delete
 * buttons, plus an add-entry row. The constructor reads captions, prompts, flags and icons from
 * styled attributes. setEntries stores the model and rebuilds the rows. handleEntryResult merges
 * an item returned in an activity result back into the model, rebuilds the rows and notifies
 * change listeners. Each per-row view is tagged with its RowData so the shared edit and delete
 * listeners can tell which item was tapped. The model must be set before a rebuild or result,
 * since both read entries.
 */
package nax.naxan.naxReader.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nax.naxan.naxReader.PrefStyleable;
import nax.naxan.naxReader.R;

public class PrefArrayRow extends LinearLayout {
    /**
     * These defaults last only until the constructor runs, which overwrites every flag and prompt
     * from the styled attributes. A string attribute left out of the layout therefore becomes null
     * rather than these texts.
     */
    boolean removeEnabled=true;
    String removePrompt="Remove?";
    String removeNo="No";
    String removeYes="Yes";
    boolean editEnabled=false;
    String editPrompt="Edit?";
    String editYes="Yes";
    String editNo="No";
    boolean addEnabled=false;
    String addPrompt="Add?";
    String addYes="Yes";
    String addNo="No";
    LinearLayout rowContainer;
    /**
     * handleEntryResult acts only on results carrying this request code and ignores all others.
     */
    int requestCode=91078001;
    ArrayRowModel entries;
    ArrayList changeListeners=new ArrayList();
    Activity activity;

    private Drawable addIcon;
    private Drawable editIcon;
    private Drawable deleteIcon;

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * the constructor attaches addClickListener.
     */
    private View.OnClickListener addClickListener=new AddConfirmClickListener(this);
    View.OnClickListener addYesListener=new AddEntryClickListener (this);
    View.OnClickListener addNoListener   =null;

    private View.OnClickListener editClickListener=new EditConfirmClickListener(this);
    View.OnClickListener editYesListener =new EditEntryClickListener (this);
    View.OnClickListener editNoListener  =null;

    private View.OnClickListener deleteClickListener=new RemoveConfirmClickListener(this);
    View.OnClickListener removeYesListener=new RemoveEntryClickListener(this);
    View.OnClickListener removeNoListener  =null;

    public PrefArrayRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.prefarrayrow, this);

        TextView captionView = (TextView)findViewById(R.id.caption);
        TextView descriptionView = (TextView)findViewById(R.id.description);
        TextView addCaptionView = (TextView)findViewById(R.id.ArrayAddEntryCaption);

        rowContainer = (LinearLayout)findViewById(R.id.PrefArrayRowList);

        // Attribute indices used below: 0-2 are the caption, description and add caption; 3-6 the
        // add flag and texts; 7-10 edit; 11-14 remove; 15-17 the add, edit and delete icons.
        TypedArray a=context.obtainStyledAttributes(attrs, PrefStyleable.ARRAY_ROW);
        final String caption = a.getString(0);
        final String description = a.getString(1);
        final String addCaption = a.getString(2);

        removeEnabled=a.getBoolean(11, true);
        removePrompt=a.getString(12);
        removeYes=a.getString(13);
        removeNo=a.getString(14);

        editEnabled=a.getBoolean(7, false);
        editPrompt=a.getString(8);
        editYes=a.getString(9);
        editNo=a.getString(10);

        addEnabled=a.getBoolean(3, false);
        addPrompt=a.getString(4);
        addYes=a.getString(5);
        addNo=a.getString(6);

        addIcon=a.getDrawable(15);
        editIcon=a.getDrawable(16);
        deleteIcon=a.getDrawable(17);

        captionView.setText(caption);
        descriptionView.setText(description);
        addCaptionView.setText(addCaption);

        LinearLayout addEntryRow=(LinearLayout)findViewById(R.id.ArrayAddEntryRow);
        ImageButton addEntryImageButton = (ImageButton)findViewById(R.id.ArrayAddEntryImageButton);
        // Without an add icon attribute, the image from the layout stays.
        if(addIcon != null){
            addEntryImageButton.setImageDrawable(addIcon);
        }
        // Both the whole add row and its button open the same add confirmation.
        addEntryRow.setOnClickListener(addClickListener);
        addEntryImageButton.setOnClickListener(addClickListener);
        a.recycle();
    }

    public final void addChangeListener(ValueChangeListener listener) {
        changeListeners.add(listener);
    }

    public final void setEntries(ArrayRowModel entries){
        this.entries=entries;
        refreshRows(getContext());
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds every child row from entries.items by clearing the container and inflating one view
     * per item, so views never pile up across calls. It reads entries, so it cannot run before
     * setEntries.
     */
    void refreshRows(Context context) {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowContainer.removeAllViews();
        for(RowData row : (ArrayList<RowData>)entries.items){
            View rowView=vi.inflate(R.layout.prefarrayrow_row, null);

            // Custom icons replace the layout defaults only when the attribute was given.
            if(editIcon != null){
                ((ImageButton)rowView.findViewById(R.id.ArrayRowEditButton)).setImageDrawable(editIcon);
            }

            if(deleteIcon != null){
                ((ImageButton)rowView.findViewById(R.id.ArrayRowDeleteButton)).setImageDrawable(deleteIcon);
            }

            TextView rowCaption=(TextView)rowView.findViewById(R.id.ArrayRowCaption);
            // The caption text is what row.getKeyFor returns for the model's findEntry result for
            // this row.
            rowCaption.setText(row.getKeyFor(entries.findEntry(row)));
            rowContainer.addView(rowView);

            // The whole row and its edit button share one listener and both carry the row as tag,
            // so tapping either edits the same item. The delete button is tagged the same way for
            // its own listener.
            rowView.setOnClickListener(editClickListener);
            rowView.setTag(row);

            ImageButton editButton=(ImageButton)rowView.findViewById(R.id.ArrayRowEditButton);
            editButton.setOnClickListener(editClickListener);
            editButton.setTag(row);

            ImageButton deleteButton=(ImageButton)rowView.findViewById(R.id.ArrayRowDeleteButton);
            deleteButton.setOnClickListener(deleteClickListener);
            deleteButton.setTag(row);
        }
    }

    /**
     * Accepts a result only when the request code matches and the intent has extras. The item is
     * looked up in the model by the EXTRA_ROWDATA key, and nothing happens if it is not found.
     * EXTRA_ENTRYID says where it goes: 2 replaces the item at index 2 and passes the old item as
     * oldRowData, while the default -1 appends it and passes null as the old value.
     */
    public final void handleEntryResult(int _requestCode, Intent intent){
        if(_requestCode == requestCode){
            if(intent != null) {
                Bundle extras = intent.getExtras();
                if(extras != null){
                    int entryId = extras.getInt("EXTRA_ENTRYID", -1);
                    String rowDataKey=extras.getString("EXTRA_ROWDATA");
                    RowData rowData=entries.findItem(rowDataKey);
                    if(rowData != null){
                        RowData oldRowData     = null;
                        RowData        newRowData = rowData;

                        if(entryId >= 0) {
                            oldRowData = (RowData)entries.items.get(entryId);
                        }

                        if(entryId >= 0) {
                            entries.items.remove(entryId);
                        }
                        if(entryId >= 0) {
                            entries.items.add(entryId, newRowData);
                        } else {
                            entries.items.add(newRowData);
                        }
                        // Rows are rebuilt before listeners are called, so listeners already see
                        // the refreshed list on screen.
                        refreshRows(getContext());
                        for(Object listener : changeListeners){
                            ((ValueChangeListener)listener).onValueChanged(oldRowData, newRowData);
                        }
                    }
                }
            }
        }
    }
}
