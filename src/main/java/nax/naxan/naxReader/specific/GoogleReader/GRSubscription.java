/*
 * Holds one subscription entry read from a JSON object: id, title, sort id and first-item time as
 * strings, plus its categories parsed into GRCategory objects.
 */
package nax.naxan.naxReader.specific.GoogleReader;

import java.util.ArrayList;

import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google ReaderのSubscriptionのJSONデータ読み込み用。
 *
 */
public class GRSubscription implements JsonLoadable {
	private String id;
	private String title;
	private String sortId;
	private String firstItemMsec;
	public ArrayList categories;

	/**
	 * コンストラクタ
	 */
	public GRSubscription() {
	}

	/* (non-Javadoc)
	 * @see nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable#loadByJSONObject(org.json.JSONObject)
	 */
	@Override
	public void loadByJSONObject(JSONObject json) throws IllegalAccessException, InstantiationException, JSONException {
		id = json.getString("id");
		title = json.getString("title");
		sortId = json.getString("sortid");
		firstItemMsec = json.getString("firstitemmsec");
		// Each listed category goes through GRCategory.loadByJSONObject; a missing "categories"
		// array throws JSONException.
		categories = new JsonLoader(GRCategory.class).parseArray(json.getJSONArray("categories"));
	}
}
