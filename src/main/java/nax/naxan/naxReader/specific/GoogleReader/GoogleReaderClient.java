/*
 * Talks to the reader web API for one Android account, keeping its auth token and edit token
 * between calls. Each request first calls ensureAuthenticated, which asks AccountManager for a
 * token and waits until it arrives or ten seconds pass. Requests then carry the token and use the
 * shared ConnectionHandler, which clears it on a 401 and throws AuthException. The client also
 * builds the endpoint and service holders, which reach back to it for the token and handler.
 */
package nax.naxan.naxReader.specific.GoogleReader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import nax.naxan.naxReader.logic.HttpRequest;

public final class GoogleReaderClient {

	Context context;

	private Account account;

	/**
	 * Null until fetched; package-visible so the callback can set it, ConnectionHandler can clear
	 * it and the services can read it.
	 */
	String authToken;
	/**
	 * Token required by edit-tag posts, fetched lazily in markRead and cleared when an edit is
	 * refused.
	 */
	private String editToken;
	private String tokenUrl;

	private ReaderEndpoints endpoints;
	public ReaderServices services;
	
	nax.naxan.naxReader.logic.ConnectionHandler connectionHandler;
	
	public GoogleReaderClient (Context context, Account account) {
		this.authToken = null;
		this.editToken = null;
		this.endpoints = new ReaderEndpoints(this);
		this.services = new ReaderServices(this);
		this.connectionHandler = new ConnectionHandler(this);
		this.tokenUrl = "https://www.google.com/reader/api/0/token";
		this.context = context;
		this.account = account;
	}

	public final ByteArrayInputStream fetchStream(String _streamId, int maxItems) throws IOException, AuthException {
		ensureAuthenticated();

		// URLEncoder turns spaces into '+', so each is replaced by %20 for use in the path; e.g.
		// "user/-/label/my news" becomes "user%2F-%2Flabel%2Fmy%20news".
		String streamId = URLEncoder.encode(_streamId).replaceAll("\\+", "%20");
		
		String gurl = "https://www.google.com/reader/atom/" + streamId +
	            "?n=" + maxItems;
		Log.d("GURL",gurl);

		HttpRequest request = new HttpRequest();
		request.setAuthToken(authToken);
		request.setListener(connectionHandler);
		request.get(gurl);
		return request.openStream();
	}

	public final ByteArrayInputStream fetchReadingList(int maxItems) throws IOException, AuthException {
		return fetchStream("user/-/state/com.google/reading-list", maxItems);
	}

	public final boolean markRead(String streamId, String itemId) throws IOException, AuthException {
		ensureAuthenticated();
		
		if (editToken == null) {
			HttpRequest editTokenRequest = new HttpRequest();
			editTokenRequest.setAuthToken(authToken);
			editTokenRequest.setListener(connectionHandler);
			editTokenRequest.get(tokenUrl);

			String data = editTokenRequest.readString();
			// trim removes the line end around the token so it can go into the T parameter as is.
			editToken = data.trim();
		}

		HttpRequest request = new HttpRequest();
		request.setAuthToken(authToken);
		request.addParam("s", streamId);
		request.addParam("i", itemId);
		request.addParam("ac", "edit-tags");
		request.addParam("a", "user/-/state/com.google/read");
		request.addParam("T", editToken);
		request.post("https://www.google.com/reader/api/0/edit-tag");
		request.setListener(connectionHandler);
		String data = request.readString();
		
		// Any reply other than "OK" (with the line end readString appends) drops the edit token so
		// that a fresh one is fetched on retry.
		if(data == null || !data.trim().equals("OK")) {
			editToken = null;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Waits up to ten seconds on the calling thread for AuthTokenCallback; on timeout or failure
	 * authToken simply stays null.
	 */
	final void ensureAuthenticated() {
		
		if (authToken == null) {

			AccountManager manager = AccountManager.get(context);
			AuthTokenCallback callback = new AuthTokenCallback(this);
			manager.getAuthToken(account, "reader", true, callback, null);
			callback.waitForToken();
		}
	}

	/**
	 * アカウントを取得する。
	 */
    public static Account[] getAccounts(Context context) {

		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccountsByType("com.google");
		return accounts;
    }

    /**
     * 指定されたアカウントの認証情報を取得する。
     *
     * @param account 認証情報を取得するアカウント。
     * @param activity 可能な場合のログイン処理を行うアクティビティ。
     */
    public static void requestAuthToken(Context context, Account account, Activity activity) throws IOException, AuthException {

    	// This client only serves as the place where AuthTokenCallback stores the token; it is not
    	// returned, and nothing here waits for the callback.
    	GoogleReaderClient client = new GoogleReaderClient(context, account);

    	// ログイン処理(認証)を行う。
		AccountManager manager = AccountManager.get(context);
		// With an Activity given, AccountManager can show its own login or permission screen
		// before it delivers the token.
		manager.getAuthToken(account, "reader", null,
				activity, new AuthTokenCallback(client), null);
    }
}
