/*
 * Created by GoogleReaderClient, it builds one of each edit-side service (subscription edit, tag
 * edit, edit-tag, disable-tag), each holding a reference back to this object.
 */
package nax.naxan.naxReader.specific.GoogleReader;

public final class ReaderEndpoints {
	private GoogleReaderClient client;
	private SubscriptionEditService subscriptionEdit;
	private TagEditService tagEdit;
	private EditTagService editTag;
	private DisableTagService disableTag;
	
	public ReaderEndpoints(GoogleReaderClient _client) {
		this.client = _client;
		this.subscriptionEdit = new SubscriptionEditService(this);
		this.tagEdit = new TagEditService(this);
		this.editTag = new EditTagService(this);
		this.disableTag = new DisableTagService(this);
	}
}
