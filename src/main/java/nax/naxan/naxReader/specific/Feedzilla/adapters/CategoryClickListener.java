/*
 * Opens the ArticleList screen for a whole category when a group row's show-content button is
 * clicked. It passes the adapter's culture under "culture_code" and the Category under "category",
 * and records an analytics event named by the category's English name. The group position is
 * captured when the row is bound, and the Category is looked up from the adapter at click time.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.content.Intent;
import android.view.View;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.newsbrowser.ArticleList;

final class CategoryClickListener implements View.OnClickListener {

	private CategoryAdapter adapter;
	private final int groupPosition;
	
	CategoryClickListener(CategoryAdapter adapter, int groupPosition){
		this.adapter = adapter;
		this.groupPosition = groupPosition;
	}
	
	@Override
	public final void onClick(View v) {

		Intent i = new Intent(v.getContext(), ArticleList.class);
		i.putExtra("culture_code", adapter.culture);
		Category cat = (Category) adapter.getGroup(groupPosition);
		i.putExtra("category", cat);
		
		AnalyticsTracker.trackEvent("Feedzilla_CategorySelection", 
		  "Category", cat.english_category_name, 0);
		
		v.getContext().startActivity(i);
	}
}
