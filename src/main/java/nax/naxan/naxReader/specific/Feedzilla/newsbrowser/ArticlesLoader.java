/*
 * Loads articles in the background for the article list screen. doInBackground fetches up to 100
 * articles from the subcategory if one is given, or else from the category, and returns either the
 * Articles or the exception that stopped it. onPostExecute runs on the UI thread and branches on
 * that type: Articles get a new adapter and click listener on the list view, and anything else
 * shows the retry button. The progress bar shown in onPreExecute is hidden after either outcome.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;

import nax.naxan.naxReader.specific.Feedzilla.adapters.ArticleAdapter;
import nax.naxan.naxReader.specific.Feedzilla.core.FeedZillaParameter;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Articles;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

final class ArticlesLoader extends AsyncTask {

	private ArticleList articleList;

	ArticlesLoader(ArticleList articleList) {

		super();
		this.articleList = articleList;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		articleList.progressBar.setVisibility(View.VISIBLE);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Object result) {

		// Failures come back as the caught exception object rather than being thrown, so this
		// instanceof check is what separates success from error.
		if (result instanceof Articles) {

			Articles articles = (Articles) result;
			
			ArticleAdapter adapter = new ArticleAdapter(articleList, articles.articles);

			articleList.articleListView.setAdapter(adapter);
			articleList.articleListView.setTextFilterEnabled(false);
			articleList.articleListView.setFastScrollEnabled(true);
			articleList.articleListView.setOnItemClickListener(new ArticleClickListener(this, adapter));
		} else {
			articleList.retryButton.setVisibility(View.VISIBLE);
		}

		articleList.progressBar.setVisibility(View.GONE);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... params) {

		// The params order is fixed as subcategory, category, culture; index 0 may be null to mean
		// no subcategory, but then index 1 is used and must hold a Category.
		SubCategory subCategory = (SubCategory) params[0];
		Category category = (Category) params[1];
		Culture culture = (Culture) params[2];

		Object result;
		try {
			FeedZillaParameter param = new FeedZillaParameter();
			param.count = 100;
			param.culture = culture;

			if (subCategory != null) {
				// サブカテゴリのある場合はサブカテゴリの記事を取得結果に設定
				result = subCategory.getArticles(param);
			} else {
				// サブカテゴリのない場合はカテゴリの記事を取得結果に設定
				result = category.getArticles(param);
			}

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
