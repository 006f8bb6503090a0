/*
 * Models one news category that can be filled from JSON, mapped from XML attributes, and passed
 * between Android components as a Parcelable. It also fetches remote data tied to itself: its
 * subcategory list, loaded once and kept in subCatCache, and pages of articles. For articles, it
 * writes itself into the caller's parameter object before handing a URL template to JsonLoader.
 * Only the four named fields travel through a Parcel, so a copy rebuilt from one starts with a
 * null cache and fetches again.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import nax.naxan.naxReader.specific.Feedzilla.core.FeedZillaParameter;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;
import nax.naxan.naxReader.specific.Feedzilla.core.SortOrder;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Category implements Parcelable, JsonLoadable{
	@Attribute(required=false)
	public int category_id;
	@Attribute(required=false)
	public String display_category_name;
	@Attribute(required=false)
	public String english_category_name;
	@Attribute(required=false)
	public String url_category_name;
	
	public List subCatCache;
	Object subCatCacheSync=new Object();

	/**
	 * The cache is checked once, then again inside the lock, so concurrent first callers start
	 * only one download. Later calls return the same list without network access.
	 */
	public List getSubCategories() throws IllegalAccessException, InstantiationException, JSONException, java.io.IOException{
		if (this.subCatCache==null){
			synchronized(subCatCacheSync){
				if (this.subCatCache==null){
					JsonLoader loader=new JsonLoader(SubCategory.class);
					FeedZillaParameter fzParam=new FeedZillaParameter();
					
					fzParam.category = this;
					fzParam.order = SortOrder.popular;
					
					String jsonUrl="http://api.feedzilla.com/v1/categories/[[category_id]]/subcategories.json?order=[[order]]";
					subCatCache=loader.loadList(jsonUrl,fzParam);
				}
			}
		}
		return this.subCatCache;
	}

	public Articles getArticles(FeedZillaParameter fzParam) throws IllegalAccessException, InstantiationException, JSONException, java.io.IOException {
		// The caller's fzParam is changed in place and keeps pointing at this category after the
		// call.
		fzParam.category = this;
		
		JsonLoader loader=new JsonLoader(Articles.class);	
		String jsonUrl = "http://api.feedzilla.com/v1/categories/[[category_id]]/articles.json?count=[[count]]&since=[[since]]&order=[[order]]&client_source=[[client_source]]&title_only=[[title_only]]";
		return (Articles) loader.loadOne(jsonUrl, fzParam);
	}
	
	@Override
	public void loadByJSONObject(JSONObject jsonObject) {
		this.category_id=jsonObject.optInt("category_id");
		this.display_category_name=jsonObject.optString("display_category_name");
		this.english_category_name=jsonObject.optString("english_category_name");
		this.url_category_name=jsonObject.optString("url_category_name");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order of one int and then three strings must match the read order in
		// Category(Parcel); a mismatch shifts every later field.
		parcel.writeInt(this.category_id);
		parcel.writeString(this.display_category_name);
		parcel.writeString(this.english_category_name);
		parcel.writeString(this.url_category_name);
	}
	
	public static final Creator CREATOR = new CategoryCreator();
	
	Category(Parcel in) {
		this.category_id=in.readInt();
		this.display_category_name=in.readString();
		this.english_category_name=in.readString();
		this.url_category_name=in.readString();
	}
	
	public Category() {
		super();
	}

}
