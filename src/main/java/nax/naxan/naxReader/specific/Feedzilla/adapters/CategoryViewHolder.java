/*
 * Caches the child views of one category-layout row so CategoryAdapter can rebind group and
 * subcategory rows. progressBar and retryButton are filled only for subcategory rows.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

final class CategoryViewHolder{
	
	private CategoryAdapter adapter;
	TextView name;
	TextView description;
	ImageButton showContentButton;
	ImageButton selectButton;
	ProgressBar progressBar;
	ImageButton retryButton;
	
	CategoryViewHolder(CategoryAdapter adapter){
		this.adapter = adapter;
	}
}
