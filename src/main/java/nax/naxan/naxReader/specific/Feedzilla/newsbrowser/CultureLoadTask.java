/*
 * Loads the list of cultures off the main thread and then fills the culture list of
 * CultureSelection. doInBackground returns either the list or the checked exception that stopped
 * it, and onPostExecute tells them apart with instanceof. A list gets a CountryAdapter and a click
 * listener, while anything else shows the retry button. The progress bar is shown before the work
 * and hidden afterwards on both paths.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nax.naxan.naxReader.specific.Feedzilla.adapters.CountryAdapter;
import nax.naxan.naxReader.specific.Feedzilla.core.FeedZillaParameter;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.FeedzillaModels;

import org.json.JSONException;

final class CultureLoadTask extends AsyncTask<Object, Void, Object> {
	
	final CultureSelection selection;
	
	CultureLoadTask(final CultureSelection selection) {
		super();
		this.selection = selection;
	}

	@Override
	protected final void onPreExecute() {
		selection.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		if (result instanceof List) {
			final List cultures = (List) result;
	        final CountryAdapter adapter = new CountryAdapter(this.selection, cultures);
	        selection.cultureListView.setAdapter(adapter);
	        selection.cultureListView.setTextFilterEnabled(false);
	        selection.cultureListView.setOnItemClickListener(new CultureItemClickListener(
	      				this, adapter));
		}else{
			selection.retryButton.setVisibility(View.VISIBLE);
		}
        selection.progressBar.setVisibility(View.GONE);
	}

    @Override
    protected final Object doInBackground(final Object... params) {
    	return loadCultures();
    }

	// Returns the culture list, or the exception that stopped the loading
	private static Object loadCultures(){
		Object result;
		try {
			FeedzillaModels fModels = new FeedzillaModels();
			ArrayList retList=new JsonLoader(Culture.class).loadList(
					"http://api.feedzilla.com/v1/cultures.json",new FeedZillaParameter());
			result=retList;
			Culture c = new Culture();
			// An extra hand-built entry named Japan is appended after the downloaded ones. Because
			// it sits inside the try, it is added only when the download succeeded.
			c.country_code="jp";
			c.culture_code="ja";
			c.display_culture_name="";
			c.english_culture_name="Japan";
			retList.add(c);
		} catch (JSONException e) {
			// Each caught exception becomes the result, so onPostExecute shows the retry button
			// instead of a list.
			result=e;
		} catch (InstantiationException e) {
			result=e;
		} catch (IllegalAccessException e) {
			result=e;
		} catch (IOException e) {
			result=e;
		}
		return result;
	}
}
