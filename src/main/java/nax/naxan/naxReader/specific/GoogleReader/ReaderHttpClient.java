/*
 * Talks to the reader web API through Apache HttpClient, keeping the auth and edit tokens in
 * fields between calls. Before each request ensureAuthenticated gets a token, either by posting
 * the given email and password to the ClientLogin endpoint or, when email is null, from
 * AccountManager via ClientLoginCallback. Requests carry the token in a GoogleLogin Authorization
 * header, and checkUnauthorized turns a 401 into a cleared token and an AuthException. Methods are
 * marked SneakyThrows, so checked exceptions such as IOException and AuthException escape
 * undeclared.
 */
package nax.naxan.naxReader.specific.GoogleReader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class ReaderHttpClient {
	private DefaultHttpClient httpClient;
	private Account account;
	String authToken;
	private @Deprecated String email;
	private @Deprecated String password;
	private Context context;
	private String editToken;

	public ReaderHttpClient(Context context, String email, String password) {
		this.context = context;
		httpClient = new DefaultHttpClient();
		authToken = null;
		editToken = null;

		// Failed requests are retried up to three times, including requests that were already
		// sent.
		httpClient.setHttpRequestRetryHandler(
				new DefaultHttpRequestRetryHandler(3, true));

		this.email = email; this.password = password;
	}

	@SneakyThrows
	public final ByteArrayInputStream fetchAtomStream(int maxItems) {
		ensureAuthenticated();
		HttpGet httpGet = createGetRequest (
	            "https://www.google.com/reader/atom/user/-/state/com.google/reading-list" + 
	            "?n=" + maxItems);
		// The whole body is read into memory before the request is aborted, so the returned stream
		// stays usable after the connection is released.
		HttpResponse response = httpClient.execute(httpGet);
		checkUnauthorized(response);
		byte[] result = EntityUtils.toByteArray(response.getEntity());
		ByteArrayInputStream ret = new ByteArrayInputStream(result);
		httpGet.abort();
		return ret;
	}

	@SneakyThrows
	public final boolean markRead(String streamId, String itemId) {
		ensureAuthenticated();
		// Fetched once and then reused until an edit reply other than OK clears it.
		if (editToken == null) {
			HttpGet httpGet = createGetRequest ("https://www.google.com/reader/api/0/token");
			HttpResponse response = httpClient.execute(httpGet);
			checkUnauthorized(response);
			String data = EntityUtils.toString(response.getEntity());
			httpGet.abort();		
			editToken = data;
		}
		List <NameValuePair> nvps = new ArrayList <NameValuePair> ();
		nvps.add(new BasicNameValuePair("s", streamId));
		nvps.add(new BasicNameValuePair("i", itemId));
		nvps.add(new BasicNameValuePair("ac", "edit-tags"));
		nvps.add(new BasicNameValuePair("a", "user/-/state/com.google/read"));
		nvps.add(new BasicNameValuePair("T", editToken));

		// The form body is UTF-8 encoded, so stream and item ids with non-ASCII characters are
		// posted intact.
		HttpEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
		HttpPost httpPost =
			new HttpPost("https://www.google.com/reader/api/0/edit-tag");
		httpPost.addHeader("Authorization", "GoogleLogin auth=" + authToken);
		httpPost.setEntity(entity);

		HttpResponse response = httpClient.execute(httpPost);
		String data = EntityUtils.toString(response.getEntity());
		checkUnauthorized(response);

		httpPost.abort();

		// The reply is compared exactly, without trimming, against "OK"; any other reply clears
		// the edit token so the next call fetches a new one.
		if (data == null || !data.equals("OK")) {
			editToken = null;
			return false;
		} else {
			return true;
		}
	}

	@SneakyThrows
	private void ensureAuthenticated() {
		if (authToken != null) {
			return;
		}

		// email decides the route: non-null uses the password login form, and null uses the
		// Android account manager.
		if (this.email != null) {

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("service", "reader"));
				nvps.add(new BasicNameValuePair("Email", this.email));
				nvps.add(new BasicNameValuePair("Passwd", this.password));
				nvps.add(new BasicNameValuePair("source",  "naxReader"));
				nvps.add(new BasicNameValuePair("continue",  "http://www.google.com/reader/"));
				HttpEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
				HttpPost httpPost = new HttpPost("https://www.google.com/accounts/ClientLogin");
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				String data = EntityUtils.toString(response.getEntity());
				httpPost.abort();
				// レスポンスの各行から "Auth=..." の値を認証トークンとして取り出す。
				StringReader sr = new StringReader(data);
				BufferedReader br = new BufferedReader(sr);
				String s;
				// Each line is split on '=', and for a key of "Auth" in any case the second piece
				// becomes the token: "Auth=abc" gives "abc", but "Auth=ab=c" gives only "ab". If
				// Auth appears twice, the last one wins.
				while ((s=br.readLine())!=null) {
					String[] spl = s.split("=");
					if (spl.length > 1) {
						if (spl[0] != null && spl[0].equalsIgnoreCase("Auth")) {
							authToken = spl[1];
						}
					}
				}
		} else {

			AccountManager manager = AccountManager.get(context);
			ClientLoginCallback callback = new ClientLoginCallback(this);
			manager.getAuthToken(account, "reader", true, callback, null);
			// Waits up to ten seconds for the callback to store the token in authToken.
			callback.waitForToken();
		}

	}

	/**
	 * Copies the current authToken into the header, so this must be called after
	 * ensureAuthenticated.
	 */
	private HttpGet createGetRequest (String uri) {
		HttpGet httpGet = new HttpGet(uri);
        httpGet.addHeader("Authorization","GoogleLogin auth=" + authToken);
        return httpGet;
	}

	@SneakyThrows
	private void checkUnauthorized (HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
        // On 401 the cached token is invalidated and cleared, and the answer consumed to free the
        // connection, so the next call logs in again; then the request fails with AuthException.
        if (statusCode == 401) {
			if (authToken != null) {
				AccountManager manager =
					AccountManager.get(context);
				manager.invalidateAuthToken("com.google", authToken);
				authToken = null;
			}
			response.getEntity().consumeContent();
			throw new AuthException();
		}
	}
}
