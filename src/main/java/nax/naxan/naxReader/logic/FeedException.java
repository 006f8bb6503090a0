/*
 * Checked exception with no fields or constructors of its own, so callers must catch or declare
 * it.
 */
package nax.naxan.naxReader.logic;

public final class FeedException extends Exception {
	
	
}
