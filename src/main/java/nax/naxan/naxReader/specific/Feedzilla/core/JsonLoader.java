/*
 * Fetches FeedZilla JSON and turns it into model objects of one class. It fills a URL template
 * from a FeedZillaParameter, downloads the body with UrlFetcher, and parses it as an array or as a
 * single object. Each element is loaded into a new JsonLoadable instance.
 */
package nax.naxan.naxReader.specific.Feedzilla.core;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonLoader {
	/**
	 * It must implement JsonLoadable and have a public no-argument constructor, or newInstance and
	 * the cast will throw.
	 */
	private Class modelClass;

	public JsonLoader(Class modelClass) {
		this.modelClass = modelClass;
	}

	/**
	 * A null array yields null rather than an empty list. Every element must be a JSON object,
	 * otherwise getJSONObject throws a JSONException.
	 */
	public final ArrayList parseArray(JSONArray array) throws IllegalAccessException, InstantiationException, JSONException {
		if (array != null) {
			ArrayList result = new ArrayList();
			int count = array.length();
			int i = 0;
			while (i < count) {
				JSONObject object = array.getJSONObject(i);
				JsonLoadable item = (JsonLoadable) this.modelClass.newInstance();
				item.loadByJSONObject(object);
				result.add(item);
				i++;
			}
			return result;
		}
		return null;
	}

	public final ArrayList loadList(String urlTemplate, FeedZillaParameter parameter) throws IllegalAccessException, InstantiationException, JSONException, IOException {
		// A null parameter becomes an empty one, so fillTemplate strips every scalar placeholder
		// pair instead of failing.
		if (parameter == null) {
			parameter = new FeedZillaParameter();
		}
		String body = UrlFetcher.fetch(parameter.fillTemplate(urlTemplate));
		// The body must be a JSON array here; a top-level object makes the constructor throw.
		JSONArray ary = new JSONArray(body);
		return parseArray(ary);
	}

	public final JsonLoadable loadOne(String urlTemplate, FeedZillaParameter parameter) throws IllegalAccessException, InstantiationException, JSONException, IOException {
		if (parameter == null) {
			parameter = new FeedZillaParameter();
		}
		String body = UrlFetcher.fetch(parameter.fillTemplate(urlTemplate));
		JSONObject obj = new JSONObject(body);
		JsonLoadable result = (JsonLoadable) this.modelClass.newInstance();
		result.loadByJSONObject(obj);
		return result;
	}
}
