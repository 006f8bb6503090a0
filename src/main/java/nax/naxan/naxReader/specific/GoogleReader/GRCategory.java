/*
 * Holds one category entry, its id and label, filled from a JSON object; loadByJSONObject throws
 * JSONException if either key is missing.
 */
package nax.naxan.naxReader.specific.GoogleReader;

import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google ReaderのCategoryのJSONデータ読み込み用。
 *
 */
public class GRCategory implements JsonLoadable {
	public String label;
	public String id;

	/**
	 * コンストラクタ
	 */
	public GRCategory() {
	}

	/* (non-Javadoc)
	 * @see nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable#loadByJSONObject(org.json.JSONObject)
	 */
	@Override
	public void loadByJSONObject(JSONObject json) throws JSONException {
		id = json.getString("id");
		label = json.getString("label");
	}

	/*
	 * 同じデータか判定する。
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;

		if ((obj != null) && (obj instanceof GRCategory)) {
			// A null field on this object matches anything, so a GRCategory with only id set
			// equals every category with that id, whatever its label.
			GRCategory category = (GRCategory) obj;
			// labelとid、それぞれ指定されている場合には同一判定に使う
			if (((label == null) || label.equals(category.label))
					&& ((id == null) || (id.equals(category.id)))) {
				ret = true;
			}
		}

		return ret;
	}

}
