/*
 * Created by GoogleReaderClient, it builds the read-side services (tag list, subscriptions, unread
 * count), which reach the client through its package-visible field.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class ReaderServices {
	final GoogleReaderClient client;
	private TagListService tagList;
	public SubscriptionService subscriptions;
	private UnreadCountService unreadCount;
	
	
	public ReaderServices(GoogleReaderClient client) {
		this.client = client;
		this.tagList = new TagListService(this);
		this.subscriptions = new SubscriptionService(this);
		this.unreadCount = new UnreadCountService(this);
	}

}
