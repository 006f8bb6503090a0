/*
 * Forwards a group row's select click to the adapter's ItemActionListener as (groupPosition, -1).
 * The -1 sets it apart from SubCategorySelectListener, which passes a real child index.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.view.View;

final class CategorySelectListener implements View.OnClickListener {

	private CategoryAdapter adapter;
	private final int groupPosition;
	
	CategorySelectListener(CategoryAdapter adapter, int groupPosition){
		this.adapter = adapter;
		this.groupPosition = groupPosition;
	}
	
	@Override
	public final void onClick(View v) {

		adapter.listener.onItemAction(groupPosition, -1);
	}

}
