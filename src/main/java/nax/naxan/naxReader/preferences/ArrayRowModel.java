/*
 * Data model behind a PrefArrayRow. Subclasses supply the title, entry types, lookups and intent
 * setup; removeItem edits items, and notifyChanged and editItem are empty hooks.
 */
package nax.naxan.naxReader.preferences;

import java.util.ArrayList;

public abstract class ArrayRowModel {
	public ArrayList items = new ArrayList();

	public abstract String getTitle();

	public abstract ArrayList getItems();

	public abstract RowData findItem(String key);

	public abstract ArrayRowEntry findEntry(RowData rowData);

	public void removeItem(RowData item) { items.remove(item); }

	public abstract IntentConfigurer getIntentConfigurer();

	public void notifyChanged() {}

	public void editItem(RowData item) {
	}
}
