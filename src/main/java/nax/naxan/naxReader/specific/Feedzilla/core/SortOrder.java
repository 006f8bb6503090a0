/*
 * Sort modes whose constant names fillTemplate writes into the order placeholder.
 */
package nax.naxan.naxReader.specific.Feedzilla.core;

public enum SortOrder {
	popular,
	none,
	relevance,
	date,
}
