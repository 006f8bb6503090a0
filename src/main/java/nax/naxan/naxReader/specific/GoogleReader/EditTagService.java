/*
 * Pairs the edit-tag API address with the ReaderEndpoints instance that constructs it.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class EditTagService {
	private String url;
	private ReaderEndpoints endpoints;
	
	public EditTagService(ReaderEndpoints endpoints) {
		this.endpoints = endpoints;
		this.url = "https://www.google.com/reader/api/0/edit-tag";
	}
}
