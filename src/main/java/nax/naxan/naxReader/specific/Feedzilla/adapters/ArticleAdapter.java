/*
 * Binds a list of Article objects to rows inflated from the simple article layout, filling title,
 * summary and source text and passing the thumbnail to ImageLoader. The constructor works out one
 * pixel size for every thumbnail from the display density. getView keeps a recycled row's child
 * views in an ArticleViewHolder stored as the row's tag, so findViewById runs only when a row is
 * newly inflated.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Article;
import nax.naxan.naxReader.specific.Feedzilla.image.ImageLoader;

public final class ArticleAdapter extends ArrayAdapter {
	
	/**
	 * Thumbnail edge in physical pixels, computed once in the constructor and passed to every
	 * ImageLoader.display call.
	 */
	private int thumbnailSize = 0;
	
	public ArticleAdapter(Context context, List<Article> articles) {
		super(context, R.layout.fz_listitem_article_simple, R.id.title, articles);
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
		  .getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
    // Converts 80 density-independent pixels to pixels, truncating: density 2.0 gives 160 and
    // density 1.5 gives 120.
    thumbnailSize = (int)(metrics.density * 80);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		

		// Only a freshly inflated row needs a holder built; a recycled row already carries one in
		// its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
			  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fz_listitem_article_simple, null);
			
			ArticleViewHolder holder = new ArticleViewHolder(this);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}

		ArticleViewHolder holder = (ArticleViewHolder)convertView.getTag();
		Article article = (Article) this.getItem(position);
		holder.title.setText(article.title);
		holder.content.setText(article.summary);
		holder.source.setText(article.source);
		
		// Called on every bind, so a recycled ImageView is always handed the current article's
		// image URL.
		ImageLoader.display(holder.image, article.imageUrl, thumbnailSize);
			
		return convertView;
  }
}
