/*
 * Lets JsonLoader populate a freshly constructed model object from one JSON object.
 */
package nax.naxan.naxReader.specific.Feedzilla.core;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonLoadable {
	public void loadByJSONObject(JSONObject json) throws IllegalAccessException, InstantiationException, JSONException;
}
