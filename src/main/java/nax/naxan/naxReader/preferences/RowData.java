/*
 * Row record: its own key, and a key for a given entry type.
 */
package nax.naxan.naxReader.preferences;

public interface RowData {
	public String getKey();
	public String getKeyFor(ArrayRowEntry entry);
}
