package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.app.Activity;
import android.content.Intent;

import nax.naxan.naxReader.specific.Feedzilla.adapters.CategoryAdapter;
import nax.naxan.naxReader.specific.Feedzilla.adapters.ItemActionListener;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

/**
 * Returns the chosen category, and optionally a subcategory, as the activity result.
 */
final class CategoryChoiceListener implements ItemActionListener {

	private CategoryLoader categorySelection;
	private final CategoryAdapter adapter;

	CategoryChoiceListener(CategoryLoader categorySelection, CategoryAdapter adapter) {
		this.categorySelection = categorySelection;
		this.adapter = adapter;
	}

	@Override
	public final void onItemAction(int groupPosition, int childPosition) {
		Category c=(Category) adapter.getGroup(groupPosition);
        SubCategory s=null;
        // Child position -1 marks the whole category, so no subcategory is sent.
        if (childPosition>=0)
        	s=(SubCategory) adapter.getChild(groupPosition,childPosition);
        
		Intent data = new Intent();
		data.putExtra("culture_code", categorySelection.selection.culture);
		data.putExtra("category", c);
		data.putExtra("subcategory", s);
		
		// Finishing delivers the result to CultureSelection, which forwards it on.
		categorySelection.selection.setResult(Activity.RESULT_OK,data);
		categorySelection.selection.finish();
	}

}
