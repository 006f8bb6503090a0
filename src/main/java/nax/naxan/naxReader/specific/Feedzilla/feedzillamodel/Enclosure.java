/*
 * Holds one article attachment read from JSON. Absent keys give 0 or an empty string, so Article
 * can call contains on mediaType without a null check.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;

import org.json.JSONObject;

public class Enclosure implements JsonLoadable{
	
	private int length;
	public String mediaType;
	public String uri;
	
	@Override
	public void loadByJSONObject(JSONObject jsonObject) {
		this.length=jsonObject.optInt("length");
		this.mediaType=jsonObject.optString("media_type");
		this.uri=jsonObject.optString("uri");
	}
}
