/*
 * Lists the selectable article row layouts, each with a name, a key and a layout resource. They
 * are built once, at class load, into an ordered list and a lookup map.
 */
package nax.naxan.naxReader.logic.ui;

import java.util.ArrayList;
import java.util.HashMap;

import nax.naxan.naxReader.R;

public final class RowLayout {
    public String name;
    public String key;
    public int layoutId;
	/**
	 * Filled from each row's name field, so findByKey compares its argument with names and returns
	 * null when none matches.
	 */
	private static HashMap rowsByKey;
	public static ArrayList<RowLayout> rows;

	static {
        rowsByKey = new HashMap();
		rows = new ArrayList();

            rows.add(new RowLayout("Standard", "Standard", R.layout.row));
            rows.add(new RowLayout("Rori", "Rori", R.layout.row_cyan_12));
            rows.add(new RowLayout("Image Left", "Image Left", R.layout.row_il));
            rows.add(new RowLayout("Image Right Below", "Image Right Below", R.layout.row_ibr));
            rows.add(new RowLayout("Image Left Below", "Image Left Below", R.layout.row_ibl));
            rows.add(new RowLayout("Image Right Top", "Image Right Top", R.layout.row_itr));

            rows.add(new RowLayout("Standard White", "Image Right White-Smoked", R.layout.row_white_rounded));
            rows.add(new RowLayout("Image Right Black-Smoked", "Image Right Black-Smoked", R.layout.row_smoked_rounded));

		// Runs after all rows are added. A later row with a repeated name would replace the
		// earlier one in the map but stay in the list.
		for (Object ro: rows)
			rowsByKey.put(((RowLayout)ro).name, (RowLayout)ro);
	}

    public static RowLayout findByKey(String key) {
        return (RowLayout) rowsByKey.get(key);
    }


    private RowLayout(String name, String key, int layoutId) {
        this.name = name;
        this.key = key;
        this.layoutId = layoutId;
    }
}
