/*
 * Pairs the tag edit API address with the ReaderEndpoints instance that constructs it.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class TagEditService {
	private String url;
	private ReaderEndpoints endpoints;
	
	public TagEditService(ReaderEndpoints endpoints) {
		this.endpoints = endpoints;
		this.url = "https://www.google.com/reader/api/0/tag/edit";
	}
}
