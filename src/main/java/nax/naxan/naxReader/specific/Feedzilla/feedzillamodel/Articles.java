/*
 * Fills one feed page from a JSON object. The articles array is parsed element by element into
 * Article instances, each of which loads itself, and the feed's description, syndication link and
 * title are read as strings.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import java.util.List;

import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Articles implements JsonLoadable{
	public List articles;
	private String description;
	private String syndicationUrl;
	private String title;
	
	@Override
	public void loadByJSONObject(JSONObject jsonObject) throws IllegalAccessException, InstantiationException, JSONException{
		JSONArray jsonArticles = jsonObject.optJSONArray("articles");
		
		this.articles = new JsonLoader(Article.class).parseArray(jsonArticles);

		this.description=jsonObject.optString("description");
		this.syndicationUrl=jsonObject.optString("syndication_url");
		this.title=jsonObject.optString("title");
	}
}
