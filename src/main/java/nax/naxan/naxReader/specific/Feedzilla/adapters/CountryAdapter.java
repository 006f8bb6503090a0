/*
 * Shows each Culture as a row with its display name, English name, culture code and a drawable
 * named after that code. ArrayAdapter inflates or recycles the row, then getView overwrites its
 * texts from the Culture fields and looks up the image by name at run time.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;

public final class CountryAdapter extends ArrayAdapter {

	public CountryAdapter(Context context, List elements) {
		super(context, R.layout.fz_listitem_country, R.id.countryname, elements);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// The superclass also writes the item's toString into countryname, which the next
		// statement replaces.
		View view = super.getView(position, convertView, parent);

		((TextView) view.findViewById(R.id.countryname))
		  .setText(((Culture) this.getItem(position)).display_culture_name);
		((TextView) view.findViewById(R.id.countryname_eng))
		  .setText(((Culture) this.getItem(position)).english_culture_name);
		((TextView) view.findViewById(R.id.culture_code))
		  .setText(((Culture) this.getItem(position)).culture_code);
		
		// Resource names allow only lowercase letters, digits and underscores, so a code such as
		// "en-US" becomes "en_us" and the lookup is drawable/country_en_us.
		String imgname = ((Culture)this.getItem(position)).culture_code
		  .toLowerCase().replaceAll("-", "_");
		ImageView imgv = ((ImageView) view.findViewById(R.id.countryimg));
		// getIdentifier returns 0 when no drawable has that name.
		int rid = getContext().getResources().getIdentifier("drawable/country_" + imgname,
		  null, getContext().getPackageName());
		imgv.setImageResource(rid);
		imgv.requestLayout();
		
		return view;
	}

}
