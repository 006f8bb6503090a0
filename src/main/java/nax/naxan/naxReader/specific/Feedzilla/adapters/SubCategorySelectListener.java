/*
 * Forwards a subcategory row's select click to the adapter's ItemActionListener with the group and
 * child positions captured when the row was bound. The listener must have been set through
 * setItemActionListener before the click.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.view.View;

final class SubCategorySelectListener implements View.OnClickListener {

	private CategoryAdapter adapter;
	private final int groupPosition; 
	private final int childPosition;
	
	SubCategorySelectListener(CategoryAdapter adapter, int groupPosition, int childPosition){
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}
	@Override
	public final void onClick(View v) 
	{
		adapter.listener.onItemAction(groupPosition, childPosition);
	}

}
