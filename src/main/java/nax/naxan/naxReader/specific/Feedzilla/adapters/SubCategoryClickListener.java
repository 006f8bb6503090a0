/*
 * Opens ArticleList for one subcategory, passing culture, parent Category and SubCategory as
 * extras, and logs the English names as "Category>SubCategory". The SubCategory comes from
 * adapter.getChild at click time. That call starts another loader and waits up to 100 ms on the
 * calling thread, so after a timeout or a failed load the extra is the loading or error
 * placeholder.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.content.Intent;
import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;
import nax.naxan.naxReader.specific.Feedzilla.newsbrowser.ArticleList;

final class SubCategoryClickListener implements View.OnClickListener {

	private CategoryAdapter adapter;
	private final int childPosition;
	private final int groupPosition;
	
	SubCategoryClickListener(CategoryAdapter adapter, int groupPosition, int childPosition){
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}
	
	@Override
	public final void onClick(View v) 
	{

		Intent i = new Intent(v.getContext(), ArticleList.class);
		i.putExtra("culture_code", adapter.culture);
		Category cat = (Category) adapter.getGroup(groupPosition);
		i.putExtra("category", cat);
		SubCategory subcat = (SubCategory) adapter.getChild(groupPosition, childPosition);
		i.putExtra("subcategory", subcat); 
		AnalyticsTracker.trackEvent("Feedzilla_CategorySelection", 
		  "SubCategory", cat.english_category_name + ">" + subcat.english_subcategory_name, 0);
		v.getContext().startActivity(i);
	}

}
