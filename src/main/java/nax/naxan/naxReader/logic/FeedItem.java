package nax.naxan.naxReader.logic;

import java.util.UUID;

import nax.naxan.naxReader.R;

final class FeedItem {
	
	
	String label;
	
	/**
	 * Without a resource id, the label resource falls back to R.string.empty and detail stays
	 * null.
	 */
	public FeedItem(UUID uuid, String label2, SizeNode owner) {
		label = label2;
		labelResId = R.string.empty;
		id = uuid;
		this.owner = owner;
	}
	public FeedItem(UUID uuid, String label2, int labelResId2, String detail, SizeNode owner) {
		label = label2;
		labelResId = labelResId2;
		this.detail = detail;
		id = uuid;
		this.owner = owner;
	}
	int labelResId;
	String detail;
	UUID id;
	SizeNode owner;
}
