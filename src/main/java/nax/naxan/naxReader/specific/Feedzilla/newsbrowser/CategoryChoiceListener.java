/*
 * Turns a category or subcategory choice into the result of CategorySelection. The chosen items
 * and the current culture go into an intent, the activity reports RESULT_OK and closes, and
 * CultureSelection then passes that result on to its own caller.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.app.Activity;
import android.content.Intent;

import nax.naxan.naxReader.specific.Feedzilla.adapters.CategoryAdapter;
import nax.naxan.naxReader.specific.Feedzilla.adapters.ItemActionListener;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

final class CategoryChoiceListener implements ItemActionListener {

	private CategoryLoader loader;
	private final CategoryAdapter adapter;

	CategoryChoiceListener(CategoryLoader loader, CategoryAdapter adapter) {
		this.loader = loader;
		this.adapter = adapter;
	}

	@Override
	public final void onItemAction(int groupPosition, int childPosition) {
		Category category=(Category) adapter.getGroup(groupPosition);
        SubCategory subcategory=null;
        // Child position -1 marks the whole category, so no subcategory is sent.
        if (childPosition>=0)
        	subcategory=(SubCategory) adapter.getChild(groupPosition,childPosition);
        
		Intent data = new Intent();
		data.putExtra("culture_code", loader.selection.culture);
		data.putExtra("category", category);
		data.putExtra("subcategory", subcategory);
		
		// The activity is reached through the loader's selection field. The extra keys used here
		// match those that ArticleList reads.
		loader.selection.setResult(Activity.RESULT_OK,data);
		loader.selection.finish();
	}

}
