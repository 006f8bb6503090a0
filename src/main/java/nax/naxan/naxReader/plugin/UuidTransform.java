package nax.naxan.naxReader.plugin;

import java.util.UUID;

import org.simpleframework.xml.transform.Transform;

@SuppressWarnings("ALL")
/**
 * Converts UUID values to and from their string form in XML.
 */
public final class UuidTransform implements Transform {
    /**
     * Parses a UUID from its string representation.
     */
    public Object read(String value)  {                                                                                       
        // Throws IllegalArgumentException for text that is not a valid UUID.
        return UUID.fromString(value);
    }

    /**
     * Writes a UUID as its string representation.
     */
    public String write(Object value) {
        return ((UUID) value).toString();
    }
}
