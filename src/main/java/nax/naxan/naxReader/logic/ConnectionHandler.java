/*
 * Callback that is handed an open HTTP connection and may fail with an authentication exception.
 */
package nax.naxan.naxReader.logic;

import java.net.HttpURLConnection;

import nax.naxan.naxReader.specific.GoogleReader.AuthException;

public interface ConnectionHandler {
	public void handle(HttpURLConnection con) throws AuthException;
}
