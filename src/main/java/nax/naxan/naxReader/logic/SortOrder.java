/*
 * Three ordering constants; their declaration order fixes each one's ordinal.
 */
package nax.naxan.naxReader.logic;

public enum SortOrder {
	INSERT_ORDER, DATE_ORDER, HACK_ORDER_LIST_MANAGER
}
