/*
 * Converts one string value into another string.
 */
package nax.naxan.naxReader.preferences;

public interface ValueConverter {
    public String convert(String original);
}
