/*
 * An entry type: display label, activity class to open, and row data.
 */
package nax.naxan.naxReader.preferences;

public interface ArrayRowEntry {
    public String getLabel();
    public Class getTargetClass();
	public RowData getRowData();
}
