/*
 * Pairs the subscription edit API address with the ReaderEndpoints instance that constructs it.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class SubscriptionEditService {
	private String url;
	private ReaderEndpoints endpoints;
	
	public SubscriptionEditService(ReaderEndpoints endpoints) {
		this.endpoints = endpoints;
		this.url = "https://www.google.com/reader/api/0/subscription/edit";
	}
}
