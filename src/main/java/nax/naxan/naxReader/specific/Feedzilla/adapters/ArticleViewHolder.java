/*
 * Holds the four child views of one article row so ArticleAdapter can rebind a recycled row
 * without looking them up again.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class ArticleViewHolder {
	
	private ArticleAdapter adapter;
	TextView title;
	TextView content;
	TextView source;
	ImageView image;
	
	ArticleViewHolder(ArticleAdapter adapter){
		this.adapter = adapter;
	}
}
