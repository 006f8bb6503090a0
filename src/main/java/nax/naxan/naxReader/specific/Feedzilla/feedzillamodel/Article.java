/*
 * Fills an article from one JSON object of an article list. Each text field is read with
 * optString, and an image link is taken from the first enclosure when that enclosure is an image.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import java.util.List;

import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements JsonLoadable{
	

	private String author;

	public String imageUrl;
	public String publishDate;
	private List enclosures;
	public String source;
	public String sourceUrl;
	public String summary;
	public String title;
	public String url;
	
	@Override
	public void loadByJSONObject(JSONObject jsonObject) throws IllegalAccessException, InstantiationException, JSONException{
		JSONArray jsonEnclosures = jsonObject.optJSONArray("enclosures");
		
		// Only the first enclosure is checked. For a media_type of "image/jpeg", imageUrl takes
		// its uri. An image in a later position is ignored, and imageUrl then keeps its previous
		// value, which is null on a new Article.
		this.enclosures = new JsonLoader(Enclosure.class).parseArray(jsonEnclosures);
		if (this.enclosures != null && this.enclosures.size()>0)
			if (((Enclosure)this.enclosures.get(0)).mediaType.contains("image"))
				this.imageUrl = ((Enclosure)this.enclosures.get(0)).uri;
		
		// Absent keys give an empty string, not null.
		this.author = jsonObject.optString("author");
		this.publishDate=jsonObject.optString("publish_date");
		this.source=jsonObject.optString("source");
		this.sourceUrl=jsonObject.optString("source_url");
		this.summary=jsonObject.optString("summary");
		this.title=jsonObject.optString("title");
		this.url=jsonObject.optString("url");
		
	}
}
