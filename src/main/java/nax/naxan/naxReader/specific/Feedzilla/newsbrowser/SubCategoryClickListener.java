/*
 * Opens ArticleList directly when a subcategory row is clicked. It passes the current culture and
 * the subcategory but no category, so ArticleList reads category as null.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.specific.Feedzilla.adapters.CategoryAdapter;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

final class SubCategoryClickListener implements ExpandableListView.OnChildClickListener {

	private CategoryLoader loader;
	private final CategoryAdapter adapter;

	SubCategoryClickListener(CategoryLoader loader, CategoryAdapter adapter) {
		this.loader = loader;
		this.adapter = adapter;
	}

	@Override
	public final boolean onChildClick(final ExpandableListView parent, final View v
			, final int groupPosition, final int childPosition, final long id) {
		final SubCategory child=(SubCategory) adapter.getChild(groupPosition, childPosition);
		// Rows whose subcategory_id equals either constant are ignored: nothing is logged or
		// opened, yet the click is still reported as handled.
		if (child.subcategory_id==-910197812 || child.subcategory_id==-910197813)
			;
		else{
			AnalyticsTracker.trackEvent("Feedzilla_CategorySelection", "SubCategory", child.english_subcategory_name, 0);
			final Intent intent = new Intent(loader.selection, ArticleList.class);
			intent.putExtra("culture_code", loader.selection.culture);
			intent.putExtra("subcategory", child);
			
			loader.selection.startActivity(intent);
		}
		// Returning true marks the click as consumed, so the list performs no default handling.
		return true;
	}

}
