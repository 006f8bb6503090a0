/*
 * Checks each HTTP response for an authentication failure on behalf of GoogleReaderClient. A 401
 * status, or a failure to read the status whose message contains "challenge is null", clears and
 * invalidates the client's cached token. It then asks the client to authenticate again and throws
 * AuthException so the caller can retry.
 */
package nax.naxan.naxReader.specific.GoogleReader;

import android.accounts.AccountManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

final class ConnectionHandler implements nax.naxan.naxReader.logic.ConnectionHandler {
	
	private GoogleReaderClient client;
	
	ConnectionHandler(GoogleReaderClient _client) {
		this.client = _client;
	}
	
	@Override
	public final void handle(HttpURLConnection connection) throws AuthException {
		// Stays -1 when reading the status fails for any other reason, so such errors pass without
		// action.
		int responseCode = -1;
		
		try {
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			if (e.getMessage() != null && e.getMessage().contains("challenge is null")) {
				// 認証チャレンジの無い応答は401(認証エラー)として扱う。
				Log.d("EXMESS", e.getMessage());
				e.printStackTrace();

				responseCode = 401;
			}

		} catch (NullPointerException e) {
			if (e.getMessage() != null && e.getMessage().contains("challenge is null")) {
				Log.d("EXMESS", e.getMessage());
				e.printStackTrace(); 
				
				responseCode = 401;
			}
		}

		if (responseCode == 401) {
			if (client.authToken != null) {
				AccountManager manager = AccountManager.get(client.context);
				manager.invalidateAuthToken("com.google", client.authToken);
				client.authToken = null;
			}
			
			client.ensureAuthenticated();
			throw new AuthException();
		}
	}
}
