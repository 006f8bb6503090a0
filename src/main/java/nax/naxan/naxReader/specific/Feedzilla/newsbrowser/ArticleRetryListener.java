/*
 * Retries a failed article load. It hides the retry button and runs a new ArticlesLoader with the
 * subcategory, category and culture captured when ArticleList was created.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.view.View;

import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

final class ArticleRetryListener implements View.OnClickListener {

	private ArticleList list;
	private final SubCategory subCategory;
	private final Category category;
	private final Culture culture;

	ArticleRetryListener(ArticleList list, SubCategory subCategory, Category category, final Culture culture) {
		this.list = list;
		this.subCategory = subCategory;
		this.category = category;
		this.culture = culture;
	}

	@Override
	public final void onClick(View view) {
		list.retryButton.setVisibility(View.GONE);
		// A fresh task is needed because an AsyncTask instance can be executed only once.
		new ArticlesLoader(list).execute(subCategory, category,culture);
	}

}
