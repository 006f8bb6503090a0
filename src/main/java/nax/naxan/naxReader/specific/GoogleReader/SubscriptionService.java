/*
 * Fetches the account's subscription list as JSON and parses its "subscriptions" array into
 * GRSubscription objects.
 */
package nax.naxan.naxReader.specific.GoogleReader;

import java.io.IOException;
import java.util.ArrayList;

import nax.naxan.naxReader.logic.HttpRequest;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionService {
	private String url;
	private ReaderServices services;
	
	public SubscriptionService(ReaderServices services) {
		this.services = services;
		this.url = "https://www.google.com/reader/api/0/subscription/list?output=json";
	}
	
	
	/**
	 * Authenticates first, then sends the GET with the client's token and ConnectionHandler; a
	 * reply that is not JSON or lacks a "subscriptions" array throws JSONException.
	 */
	public final ArrayList fetchSubscriptions() throws IOException, IllegalAccessException, InstantiationException, AuthException, JSONException {
		
		services.client.ensureAuthenticated();
		
		HttpRequest request = new HttpRequest();
		request.setAuthToken(services.client.authToken);
		request.setListener(services.client.connectionHandler);
		request.get(url);
		
		String data = request.readString();

		return new JsonLoader(GRSubscription.class).parseArray(new JSONObject(data).getJSONArray("subscriptions"));
	}
}
