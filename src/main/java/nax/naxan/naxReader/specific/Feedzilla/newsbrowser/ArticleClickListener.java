/*
 * Opens the tapped article's web page outside the app: on an item click it looks up the Article at
 * that position in the adapter it was given and sends an ACTION_VIEW intent for the article's URL,
 * started from the clicked view's Context.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import nax.naxan.naxReader.specific.Feedzilla.adapters.ArticleAdapter;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Article;

final class ArticleClickListener implements AdapterView.OnItemClickListener {

	private ArticlesLoader loader;

	private final ArticleAdapter adapter;

	ArticleClickListener(ArticlesLoader loader, ArticleAdapter adapter) {

		this.loader = loader;
		this.adapter = adapter;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, final int position,
			long id) {

		// The clicked row supplies the Context used to start the activity, so the listener keeps
		// no Activity reference of its own.
		Context context = view.getContext();

		// 記事のWEBページをアプリ外で起動する。
		Article article = (Article) this.adapter.getItem(position);
		String url = article.url;

		Intent i = new Intent();

		Bundle b = new Bundle();
		b.putBoolean("new_window", true);
		i.putExtras(b);
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}
}
