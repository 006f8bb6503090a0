/*
 * Background task that fetches one category's subcategories through Category.getSubCategories. It
 * returns either the list or the checked exception thrown, so callers waiting through get() detect
 * failure by the result not being a List. Before loading, it records whether the category's
 * subCatCache was already set. onPostExecute refreshes the adapter only for a list obtained
 * without that cache, so only a load that found no cache triggers a refresh.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

final class SubCategoryLoader extends AsyncTask {

	private CategoryAdapter adapter;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only after
	 * the former finishes.
	 */
	private boolean cached = false; 
	
	@Override
	protected final Object doInBackground(Object... params) {
		return loadSubCategories((Integer[])params);
	}
	
	SubCategoryLoader(CategoryAdapter adapter){
		super();
		this.adapter = adapter;
	}
	
	@Override
	protected final void onPreExecute(){}
	
	@Override
	protected final void onPostExecute(Object result){
		// A returned exception is not a List, so failures never trigger a refresh.
		if(result instanceof List && result != null && !cached)
			adapter.notifyDataSetChanged();
	}

	// returns the subcategory list, or the exception that occurred while loading it
	private Object loadSubCategories(Integer ... args)
	{
		// Only the first argument is used; any further arguments are ignored.
		int groupPosition =  args[0];

		cached = ((Category) adapter.categories.get(groupPosition)).subCatCache != null;
		
		try {
			return ((Category) adapter.categories.get(groupPosition)).getSubCategories();
		} catch (ClientProtocolException e) {
			return e;
		} catch (IOException e) {
			return e;
		} catch (JSONException e) {
			return e;
		} catch (InstantiationException e) {
			return e;
		} catch (IllegalAccessException e) {
			return e;
		}
	}
	
}
