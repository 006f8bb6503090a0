/*
 * Handles the retry button on an error row. It hides the button, shows the row's progress bar and
 * starts a new SubCategoryLoader for the captured group. When that load returns a list fetched
 * without cache, the loader's notifyDataSetChanged makes the list rebind the rows. The loader
 * reads only the first argument, so the 1 passed after the group has no effect.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.view.View;

import nax.naxan.naxReader.R;

final class RetryClickListener implements View.OnClickListener {

	private CategoryAdapter adapter;
	private final int groupPosition;
	
	RetryClickListener(CategoryAdapter adapter, int groupPosition){
		this.adapter = adapter;
		this.groupPosition = groupPosition;
	}
	
	@Override
	public final void onClick(View v) 
	{
		v.findViewById(R.id.retryButton).setVisibility(View.GONE);
		((View)v.getParent()).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		SubCategoryLoader ldr = new SubCategoryLoader(adapter);
		ldr.execute(new Integer[]{groupPosition, 1});
	}

}
