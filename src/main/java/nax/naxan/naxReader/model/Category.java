/*
 * Identifies categories by string id, with one shared root sentinel that each new category gets as
 * its parent and an unread category built with a localized name. isRoot and isUnread compare ids,
 * so any instance carrying those ids qualifies.
 */
package nax.naxan.naxReader.model;

import android.content.Context;

import nax.naxan.naxReader.R;

public final
class Category {
	public String categoryId;
	public String name;
	
	public Category parent;

	/**
	 * Built through the constructor while rootCategory is still null, so the root's own parent
	 * stays null.
	 */
	private static final Category rootCategory=new Category("ROOTCATEGORY_865da1vdFDSAa3vdaf34fdv");	
	
	public Category(String id) {
		super();
		this.categoryId = id;
		// Defaults to the root; callers reassign it to nest categories.
		parent=rootCategory;
	}
	
	public static Category getRoot() {
		return rootCategory;
	}

	public boolean isRoot() {
		return categoryId.equals("ROOTCATEGORY_865da1vdFDSAa3vdaf34fdv");		
	}
	
	public boolean isUnread() {
		return categoryId.equals("UNREADCATEGORY_865da1vdFDSAa3vdaf34fdasdv");		
	}

	public static Category createUnread(Context context) {
		// The display name comes from the localized unread string resource.
		String name=context.getResources().getString(R.string.unread);
		Category catUnread = new Category("UNREADCATEGORY_865da1vdFDSAa3vdaf34fdasdv");
		catUnread.name=name;
		return catUnread;
	}

	/**
	 * Categories with equal non-null ids are equal; a null id never equals anything, even itself.
	 * hashCode follows the id.
	 */
	public boolean equals(Object obj) {		
		if (!(obj instanceof Category) || (obj==null))
			return false;

		Category that = (Category) obj;

		if (that.categoryId == null || this.categoryId == null)
			return false;

		return that.categoryId.equals(this.categoryId);
	}

	public int hashCode() {
		return (categoryId == null) ? 0 : categoryId.hashCode();
	}

}
