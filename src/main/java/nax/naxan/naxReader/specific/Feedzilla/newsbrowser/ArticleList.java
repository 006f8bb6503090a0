/*
 * Shows the article list for a chosen category or subcategory. It reads the selection from its
 * start intent or saved state, wires a retry button that repeats the same request, and starts an
 * ArticlesLoader with a reference to this activity. The three views are package-visible so that
 * helpers such as ArticleRetryListener can reach them.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Category;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.SubCategory;

public class ArticleList extends Activity {

	ListView articleListView;
	ProgressBar progressBar;
	ImageButton retryButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fz_articlelist);
		Bundle bundle;

        // After recreation the saved state is read instead of the intent extras; onSaveInstanceState
        // puts those keys there.
        if (savedInstanceState == null) {
			bundle=getIntent().getExtras();
		}else{
			bundle=savedInstanceState;
		}
        // Any key may be missing, and getParcelable then returns null. This happens for category
        // when SubCategoryClickListener starts this screen with only culture_code and subcategory.
        SubCategory subCategory =  bundle.getParcelable("subcategory");
        Category category =bundle.getParcelable("category");
        Culture choiceCulture = bundle.getParcelable("culture_code");
        
		articleListView = (ListView)findViewById(R.id.articleList);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		retryButton = (ImageButton)findViewById(R.id.retryButton);
		
		retryButton.setOnClickListener(new ArticleRetryListener(this, subCategory, category, choiceCulture));
		
		ArticlesLoader loader = new ArticlesLoader(this);
		loader.execute(subCategory, category,choiceCulture);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(getIntent().getExtras());
	}

}
