/*
 * Pairs the JSON tag list API address with the ReaderServices instance that constructs it.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class TagListService {
	private String url;
	private ReaderServices services;
	
	public TagListService(ReaderServices services) {
		this.services = services;
		this.url = "https://www.google.com/reader/api/0/tag/list?output=json";
	}
}
