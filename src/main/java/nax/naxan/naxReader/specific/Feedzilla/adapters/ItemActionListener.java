/*
 * Receives select actions as a group position plus a child position, with -1 for a category
 * itself.
 */
package nax.naxan.naxReader.specific.Feedzilla.adapters;

public interface ItemActionListener {
	public void onItemAction(int groupPosition, int childPosition);
}
