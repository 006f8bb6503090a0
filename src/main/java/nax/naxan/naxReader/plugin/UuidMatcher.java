package nax.naxan.naxReader.plugin;

import java.util.UUID;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

@SuppressWarnings("ALL")
/**
 * Supplies a UuidTransform for UUID values; other types are serialized
 * the default way.
 */
public final class UuidMatcher implements Matcher {
    /**
     * Returns a UuidTransform for UUID, otherwise null.
     */
    public Transform match(Class type) {
    	// Null tells the persister to use its built-in handling for the type.
    	if (type.equals(UUID.class))
    		return new UuidTransform();
    	else
    		return null;
    }

}
