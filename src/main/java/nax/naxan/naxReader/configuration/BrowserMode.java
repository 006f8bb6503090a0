/*
 * ConfiguratorSettings stores these two choices by name and reads them back with valueOf, so
 * renaming a constant invalidates stored values.
 */
package nax.naxan.naxReader.configuration;

public enum BrowserMode {
	System, Internal
}
