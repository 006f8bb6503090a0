/*
 * Loads Google Reader folders for the OAuth config page on a background thread and fills its
 * folder row. doInBackground finds the device account whose "GACCOUNT_"-prefixed name equals the
 * first parameter, fetches its subscriptions and returns two parallel lists of folder labels and
 * ids. A spinner is shown before the work and dismissed after it. The result is null when the
 * fetch fails and Boolean.TRUE when no account matches.
 */
package nax.naxan.naxReader.plugin.ui;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import nax.naxan.naxReader.R;
import nax.naxan.naxReader.specific.GoogleReader.GRCategory;
import nax.naxan.naxReader.specific.GoogleReader.GRSubscription;
import nax.naxan.naxReader.specific.GoogleReader.GoogleReaderClient;

/**
 * Raw AsyncTask: params[0] must hold the account key string, and the result takes one of the three
 * shapes handled in onPostExecute.
 */
final class GoogleReaderFoldersLoadTask extends AsyncTask {
	private ConfigPageGoogleReaderOAuth page;
	private ProgressDialog progressDialog;
	
	GoogleReaderFoldersLoadTask(ConfigPageGoogleReaderOAuth page) {
		this.page = page;
	}
	
    @Override
    protected final void onPreExecute() {
    	progressDialog = new ProgressDialog(this.page);
    	progressDialog.setTitle(page.getResources().getString(R.string.LoadingGRFolders));
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.show();        	
    }
    
    @Override
    protected final void onPostExecute(Object result) {
    	Resources resources = page.getResources();
    	
    	if (result == null)
		{
			Log.d("ASYNCLOGIN", "no Result for Folders");
			Toast.makeText(page, String.format(resources.getString(R.string.LoadedGRFoldersFailed), ""), Toast.LENGTH_SHORT).show();;
		}
		else {
			// A Boolean result means no matching account was found
			if (!(result instanceof Boolean)) {
				ArrayList<String> labels;
				ArrayList<String> tags;
				
				// Index 0 holds the labels and index 1 the tags, built in the same order, so entry
				// i of each describes one folder.
				ArrayList twoLists = (ArrayList)result;
				labels = (ArrayList<String>)twoLists.get(0);
				tags = (ArrayList<String>)twoLists.get(1);
				
				page.folderRow.setItems(labels, tags);
				
				Log.d("ASYNCLOGIN", "length: " + labels.size());
				Toast.makeText(page, String.format(resources.getString(R.string.LoadedGRFoldersSuccess), ""), Toast.LENGTH_SHORT).show();;
			}
		}
		
    	// Runs in every branch, including the Boolean case, which shows no toast.
    	progressDialog.dismiss();
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
    	Account[] accounts = GoogleReaderClient.getAccounts(page);
    	for (Account account : accounts) {
    		// Only the first matching account is used, since the method returns from inside the
    		// loop.
    		if (("GACCOUNT_" + account.name).equals(params[0])) {
    			GoogleReaderClient client = new GoogleReaderClient(page.getApplicationContext(), account);
    			try {
    				ArrayList<GRSubscription> subscriptions = client.services.subscriptions.fetchSubscriptions();
	    			ArrayList<GRCategory> categories = new ArrayList<GRCategory>();
	    			
	    			// Categories are kept once each in order of first appearance, compared through
	    			// contains and so equals; e.g. subscriptions in folders A,B and B,C give A, B,
	    			// C.
	    			for (GRSubscription item : subscriptions) {
	    				for (GRCategory cat : (ArrayList<GRCategory>) item.categories) {
	    					if (!categories.contains(cat))
	    						categories.add(cat);
	    				}
	    			}
	    			
	    			Resources resources = page.getResources();
	    			
			    	ArrayList<String> labelsList = new ArrayList<String>();
			    	ArrayList<String> tagsList = new ArrayList<String>();
			    	
			    	// First entry stands for "no folder restriction"
			    	labelsList.add(resources.getString(R.string.norestriction));
			    	// The paired tag is a fixed marker, so index 0 of both lists is always the
			    	// no-restriction choice.
			    	tagsList.add("8896757bnorestr23");
			    	
	    			for (GRCategory cat : categories) {
				    	labelsList.add(cat.label);
				    	tagsList.add(cat.id);	    				
	    			}
	    			
	    			ArrayList twoLists = new ArrayList();
	    			twoLists.add(labelsList);
	    			twoLists.add(tagsList);
	    			return twoLists;
    			}
    			catch (Exception ex) {
    			}
    			
    			// Any exception from fetching or building the lists ends here as null, which
    			// onPostExecute reports as a failure.
    			return null;
    		}
    	}
    	
    	// Also reached when getAccounts returns an empty array.
    	return Boolean.TRUE;
    }
}
