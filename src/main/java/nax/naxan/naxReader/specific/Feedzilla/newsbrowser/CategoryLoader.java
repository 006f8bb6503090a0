/*
 * Fetches the category list for the selection screen's culture in the background, sorted by
 * popularity, and installs it in the expandable category list. loadCategories returns either the
 * parsed list or the exception that stopped it, and onPostExecute branches on that type. A List
 * gets a CategoryAdapter plus listeners for the check marks and for subcategory taps, while
 * anything else reveals the retry button. The progress bar is shown in onPreExecute and hidden
 * after either outcome.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nax.naxan.naxReader.specific.Feedzilla.adapters.CategoryAdapter;
import nax.naxan.naxReader.specific.Feedzilla.core.FeedZillaParameter;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;
import nax.naxan.naxReader.specific.Feedzilla.core.SortOrder;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.FeedzillaModels;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * カテゴリを読み込む。
 *
 */
public final class CategoryLoader extends AsyncTask {

	/**
	 * Screen whose culture, list view, progress bar and retry button this task reads and updates;
	 * it is also handed to the adapter it creates.
	 */
	final CategorySelection selection;

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		// Any params are ignored; everything the request needs comes from the selection.
		return loadCategories();
	}

	public CategoryLoader(CategorySelection selection) {

		super();

		this.selection = selection;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		this.selection.progressBar.setVisibility(View.VISIBLE);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {

		// The unchecked cast relies on loadList returning Category objects, since the JsonLoader
		// is built for Category.class.
		if (result instanceof List) {

			List<Category> categories = (List<Category>) result;;

			// ListViewにカテゴリツリーを設定
			CategoryAdapter adapter = new CategoryAdapter(this.selection, categories, this.selection.culture);
			this.selection.categoryListView.setAdapter(adapter);
			this.selection.categoryListView.setTextFilterEnabled(false);

			// チェックマークのクリック処理を設定
			adapter.setItemActionListener(new CategoryChoiceListener(this, adapter));

			// 小カテゴリをタップした際の処理を設定
			this.selection.categoryListView
					.setOnChildClickListener(new SubCategoryClickListener(this, adapter));

		} else {
			this.selection.retryButton.setVisibility(View.VISIBLE);
		}

		this.selection.progressBar.setVisibility(View.GONE);
	}

	/**
	 * カテゴリを読み込む。
	 */
	private Object loadCategories() {

		Object result = null;

		try {

			FeedzillaModels feedzillaResult = new FeedzillaModels();

			FeedZillaParameter param = new FeedZillaParameter();
			param.culture = this.selection.culture;
			param.order = SortOrder.popular;

			List<Category> categories = new ArrayList<Category>();
			JsonLoader loader = new JsonLoader(Category.class);
			// The two bracketed placeholders match the two fields set on param just above, and
			// loadList receives both the template and param.
			String apiUrls = "http://api.feedzilla.com/v1/categories.json?culture_code=[[culture_code]]&order=[[order]]";
			result = loader.loadList(apiUrls, param);

		} catch (ClientProtocolException e) {
			result = e;

		} catch (IOException e) {
			result = e;

		} catch (JSONException e) {
			result = e;

		} catch (InstantiationException e) {
			result = e;

		} catch (IllegalAccessException e) {
			result = e;
		}

		return result;
	}

}
