/*
 * Pairs the disable-tag API address with the ReaderEndpoints instance that constructs it.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class DisableTagService {
	private String url;
	private ReaderEndpoints endpoints;
	
	public DisableTagService(ReaderEndpoints endpoints) {
		this.endpoints = endpoints;
		this.url = "https://www.google.com/reader/api/0/disable-tag";
	}
}
