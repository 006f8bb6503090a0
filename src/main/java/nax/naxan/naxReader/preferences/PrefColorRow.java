/*
 * A preference row showing a colour swatch; tapping it opens a colour picker seeded with the
 * current colour, with this row as the ColorListener. The picked colour comes back through
 * onColorSelected into setColor. setColor is the one place that stores the colour, repaints the
 * swatch and reports changes to the single listener, which setChangeListener replaces rather than
 * adds to.
 */
package nax.naxan.naxReader.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nax.naxan.naxReader.Externals.ColorListener;
import nax.naxan.naxReader.Externals.ColorPickerDialog;
import nax.naxan.naxReader.PrefStyleable;
import nax.naxan.naxReader.R;

public class PrefColorRow extends LinearLayout implements View.OnClickListener, ColorListener
{
    private int color;
    private ImageView colorView;
    private ValueChangeListener changeListener;


    /**
     * The listener is told only when the colour actually changes, and it gets the old value before
     * the field is overwritten. For example, going from 0xFF000000 to 0xFFFFFFFF reports
     * (0xFF000000, 0xFFFFFFFF), while setting the same colour again only repaints.
     */
    public final void setColor(int newColor){
        if(color != newColor && changeListener != null) {
            changeListener.onValueChanged(color, newColor);
        }
        color=newColor;
        colorView.setBackgroundColor(color);
    }


    public final int getColor(){
        return color;
    }


    public PrefColorRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.prefcolorrow, this);
        setOnClickListener(this);
        setBackgroundResource(R.drawable.bg_prefclick);

        TypedArray a=context.obtainStyledAttributes(attrs, PrefStyleable.COLOR_ROW);

        String caption = a.getString(0);
        String description = a.getString(1);

        TextView captionView = (TextView)findViewById(R.id.caption);
        TextView descriptionView = (TextView)findViewById(R.id.description);

        captionView.setText(caption);
        descriptionView.setText(description);
        a.recycle();
        // colorView is assigned last, so setColor and setEnabled need the constructor to have
        // finished.
        colorView          = (ImageView)findViewById(R.id.ColorView);
    }

    @Override
    public final void onColorSelected(int color) {
        setColor(color);
    }


    /**
     * A disabled row shows a transparent swatch, and enabling it restores the stored colour. A
     * setColor while disabled paints the colour regardless.
     */
    public void setEnabled(boolean value){
        super.setEnabled(value);
        TextView captionView     = (TextView)findViewById(R.id.caption);
        captionView.setEnabled(value);
        if(!value){
            colorView.setBackgroundColor(Color.TRANSPARENT);
        }else{
            colorView.setBackgroundColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        (new ColorPickerDialog(getContext(), this, color)).show();
    }

    public final void setChangeListener(ValueChangeListener listener) {
        changeListener = listener;
    }
}
