/*
 * Pairs the JSON unread count API address, which asks for all counts, with the ReaderServices
 * instance that constructs it.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class UnreadCountService {
	private String url;
	private ReaderServices services;
	
	public UnreadCountService(ReaderServices services) {
		this.services = services;
		this.url = "https://www.google.com/reader/api/0/unread-count?output=json&all=true";
	}
}
