package nax.naxan.naxReader.model;

import android.content.Context;

import nax.naxan.naxReader.R;

/**
 * A category filter; every new category starts with the root as its parent, the root included,
 * since its parent field is set while the root is still being built.
 */
public final
class Category2 {
	public String categoryId;
	public String name;
	
	public Category2 parent;

	/**
	 * The root is recognized by id through isRoot, not by identity.
	 */
	private static final Category2 rootCategory=new Category2("ROOTCATEGORY_865da1vdFDSAa3vdaf34fdv");	
	
	public Category2(String id) {
		super();
		this.categoryId = id;
		parent=rootCategory;
	}
	
	public static Category2 getRoot() {
		return rootCategory;
	}

	public boolean isRoot() {
		return categoryId.equals("ROOTCATEGORY_865da1vdFDSAa3vdaf34fdv");		
	}
	
	public boolean isUnread() {
		return categoryId.equals("UNREADCATEGORY_865da1vdFDSAa3vdaf34fdasdv");		
	}

	public static Category2 createUnread(Context context) {
		String name=context.getResources().getString(R.string.unread);
		Category2 catUnread = new Category2("UNREADCATEGORY_865da1vdFDSAa3vdaf34fdasdv");
		catUnread.name=name;
		return catUnread;
	}

	/**
	 * Categories with equal non-null ids are equal; a null id never equals anything, even itself.
	 * hashCode follows the id.
	 */
	public boolean equals(Object obj) {		
		if (!(obj instanceof Category2) || (obj==null))
			return false;

		Category2 that = (Category2) obj;

		if (that.categoryId == null || this.categoryId == null)
			return false;

		return that.categoryId.equals(this.categoryId);
	}

	public int hashCode() {
		return (categoryId == null) ? 0 : categoryId.hashCode();
	}

}
