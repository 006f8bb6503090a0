/*
 * Holds a list entry's UUID, its text label or label string resource id, an optional detail
 * string, and the SizeNode that owns it.
 */
package nax.naxan.naxReader.logic;

import java.util.UUID;

import nax.naxan.naxReader.R;

final class FeedItem {
	
	
	String label;
	
	public FeedItem(UUID uuid, String label, SizeNode owner) {
		this.label = label;
		// The short constructor leaves detail null and points labelResId at R.string.empty.
		labelResId = R.string.empty;
		id = uuid;
		this.owner = owner;
	}
	public FeedItem(UUID uuid, String label, int labelResId, String detail, SizeNode owner) {
		this.label = label;
		this.labelResId = labelResId;
		this.detail = detail;
		id = uuid;
		this.owner = owner;
	}
	int labelResId;
	String detail;
	UUID id;
	SizeNode owner;
}
