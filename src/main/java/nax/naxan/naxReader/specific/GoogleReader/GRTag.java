/*
 * Holds one tag entry read from a JSON object, its id and sort id; loadByJSONObject throws
 * JSONException when either key is absent.
 */
package nax.naxan.naxReader.specific.GoogleReader;

import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google ReaderのTagのJSONデータ読み込み用。
 *
 */
public class GRTag implements JsonLoadable {
	private String id;
	private String sortId;

	/**
	 * コンストラクタ
	 */
	public GRTag() {
	}

	/**
	 * JSONのデータを、このオブジェクトのプロパティに設定する。
	 */
	@Override
	public void loadByJSONObject(JSONObject json) throws JSONException {
		id = json.getString("id");
		sortId = json.getString("sortid");
	}

}
