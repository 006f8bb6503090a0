/*
 * Downloads a URL's body as a string with a fresh Apache HttpClient per call.
 */
package nax.naxan.naxReader.specific.Feedzilla.core;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

public final class UrlFetcher {
	public static String fetch(String url) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		// The handler retries up to 3 times, including requests that were already sent.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
		if (!url.startsWith("http") && !url.startsWith("file://")) {
			url = "http://" + url;
		}
		HttpGet request = new HttpGet(url);
		try {
			String value = EntityUtils.toString(client.execute(request).getEntity());
			request.abort();
			return value;
		} finally {
			// The client is shut down in finally, so its connections are released on success and
			// on failure alike.
			client.getConnectionManager().shutdown();
		}
	}
}
