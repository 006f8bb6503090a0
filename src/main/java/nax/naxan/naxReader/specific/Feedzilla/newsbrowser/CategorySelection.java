/*
 * Lists the categories for one culture. It takes the culture from its start intent or, after
 * recreation, from the saved state that it writes itself under the same key. It defaults its
 * result to RESULT_CANCELED, so leaving without a choice tells CultureSelection that nothing was
 * picked. It then starts a CategoryLoader, through which listeners reach its culture field.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;
import nax.naxan.naxReader.specific.Feedzilla.feedzillamodel.Culture;

public class CategorySelection extends Activity {

	ExpandableListView categoryListView;
	ProgressBar progressBar;
	ImageButton retryButton;
	Culture culture=null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.startTracker("UA-XXXXXXXX-X", this);
		AnalyticsTracker.trackPageView("Feedzilla_CategorySelection");
		
		// This is set before anything else, so even an early back press returns cancelled;
		// CategoryChoiceListener replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		Bundle bundle;
        if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
        }else{
			bundle = savedInstanceState;
		}
        culture=bundle.getParcelable("culture_code");

        setContentView(R.layout.fz_categoryselection);
		categoryListView = (ExpandableListView)findViewById(R.id.categoryList);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		retryButton = (ImageButton)findViewById(R.id.retryButton);
		retryButton.setOnClickListener(new CategoryRetryListener(this));
		new CategoryLoader(this).execute(new Void[]{null});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("culture_code", culture);
	}
}
