/*
 * Builds a colour picker entirely in code: a preview strip, four rows of twelve hues at different
 * saturation and brightness, a row of twelve greys, then OK and Cancel. Every swatch carries its
 * colour as an Integer tag and uses the dialog itself as its click listener, so onClick reads the
 * tag into selectedColor and repaints the preview. OK hands selectedColor to the listener and
 * dismisses; Cancel only calls cancel, so the listener hears nothing.
 */
package nax.naxan.naxReader.Externals;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog offering a grid of colour swatches above a strip showing the chosen colour (the
 * initial one at first); OK hands the chosen colour to the listener, Cancel keeps it from it.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * Sets both the number of hue steps and the number of swatches in every row, the grey row
	 * included.
	 */
	private static final int HUES = 12;

	private ColorListener listener;
	private int selectedColor;
	private View preview;

	public ColorPickerDialog(Context context, ColorListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.selectedColor = initialColor;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes are given in dp and scaled by density; at density 2 a swatch is 64 px tall, a gap
		// 4 px and the outer padding 16 px.
		float density = context.getResources().getDisplayMetrics().density;
		int swatchSize = (int) (32 * density);
		int gap = (int) (2 * density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(4 * gap, 4 * gap, 4 * gap, 4 * gap);

		preview = new View(context);
		preview.setBackgroundColor(initialColor);
		LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, swatchSize);
		previewParams.setMargins(gap, gap, gap, 4 * gap);
		content.addView(preview, previewParams);

		// Rows of the twelve hues, from full colour to light, medium and dark, then a grey scale.
		float[][] saturationValue = { { 1f, 1f }, { 0.5f, 1f }, { 1f, 0.65f }, { 1f, 0.35f } };
		for (float[] sv : saturationValue) {
			int[] colors = new int[HUES];
			for (int i = 0; i < HUES; i++) {
				// Hue i is i * 30 degrees, so a row runs 0, 30, ..., 330 and never reaches 360,
				// which would repeat red; Color.RED is the hue-0 swatch of the first row,
				// Color.GREEN the hue-120 one.
				colors[i] = Color.HSVToColor(new float[] { i * 360f / HUES, sv[0], sv[1] });
			}
			content.addView(swatchRow(context, colors, swatchSize, gap));
		}
		int[] greys = new int[HUES];
		for (int i = 0; i < HUES; i++) {
			// Multiplying before dividing rounds once per step: i = 1 gives 255 - 23 = 232 and i =
			// 11 gives 0, so the row runs from white to black.
			int level = 255 - i * 255 / (HUES - 1);
			greys[i] = Color.rgb(level, level, level);
		}
		content.addView(swatchRow(context, greys, swatchSize, gap));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPickerDialog.this.listener.onColorSelected(selectedColor);
				dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// Zero width with weight 1 gives each button half of the row.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		content.addView(buttons);

		setContentView(content);
	}

	private LinearLayout swatchRow(Context context, int[] colors, int swatchSize, int gap) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int color : colors) {
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			// The tag is the only place the swatch's colour is kept for onClick to read back.
			swatch.setTag(Integer.valueOf(color));
			swatch.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, swatchSize, 1f);
			params.setMargins(gap, gap, gap, gap);
			row.addView(swatch, params);
		}
		return row;
	}

	// A swatch click makes its colour the chosen one and shows it in the strip.
	@Override
	public void onClick(View v) {
		// Only swatches register this listener, the buttons having their own, so every view
		// reaching here carries an Integer tag.
		selectedColor = ((Integer) v.getTag()).intValue();
		preview.setBackgroundColor(selectedColor);
	}
}
