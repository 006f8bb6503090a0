/*
 * Loads and lists cultures, and each choice opens CategorySelection for a result. When that result
 * comes back as RESULT_OK under request code 109, it is passed unchanged to this activity's own
 * caller and the screen closes.
 */
package nax.naxan.naxReader.specific.Feedzilla.newsbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.analytics.AnalyticsTracker;

public class CultureSelection extends Activity {

    ListView cultureListView;
    ProgressBar progressBar;
    ImageButton retryButton;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AnalyticsTracker.startTracker("UA-XXXXXXXX-X", this);
		AnalyticsTracker.trackPageView("Feedzilla_CultureSelection");

        setContentView(R.layout.fz_cultureselection);
        cultureListView = (ListView)findViewById(R.id.cultureList);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		retryButton = (ImageButton)findViewById(R.id.retryButton);
		retryButton.setOnClickListener(new CultureRetryListener(this));
        new CultureLoadTask(this).execute(new Void[]{null});
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// A cancelled category screen leaves this one open, so another culture can be picked.
    	if (resultCode == Activity.RESULT_OK
    			&& requestCode==109){
    		setResult(Activity.RESULT_OK, data);
    		finish();
    	}
    }
	
}
