/*
 * Models one subcategory beneath a category. It is filled from JSON, mapped from required XML
 * attributes with property defaults, and passed between activities as a Parcelable. Its
 * getArticles writes itself into the caller's parameter object and asks JsonLoader for one
 * Articles page, using a URL template that names both the parent category_id and its own
 * subcategory_id.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import android.os.Parcel;
import android.os.Parcelable;

import nax.naxan.naxReader.specific.Feedzilla.core.FeedZillaParameter;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;
import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(DefaultType.PROPERTY)
@Root
public class SubCategory implements Parcelable, JsonLoadable{
	
	/**
	 * Without required=false, these attributes must all be present when Simple maps XML to this
	 * class.
	 */
	@Attribute
	public int category_id;
	@Attribute
	public String display_subcategory_name;
	@Attribute
	public String english_subcategory_name;
	@Attribute
	public int subcategory_id;
	@Attribute
	public String url_subcategory_name;
	
	public Articles getArticles(FeedZillaParameter fzParam) throws IllegalAccessException, InstantiationException, JSONException, java.io.IOException {
		// fzParam is changed in place: its subcategory field now refers to this object.
		fzParam.subcategory = this;
		
		JsonLoader loader=new JsonLoader(Articles.class);	
		String jsonUrl = "http://api.feedzilla.com/v1/categories/[[category_id]]/subcategories/[[subcategory_id]]/articles.json?count=[[count]]&since=[[since]]&order=[[order]]&client_source=[[client_source]]&title_only=[[title_only]]" ;
		
		return (Articles)loader.loadOne(jsonUrl, fzParam);
	}
	
	@Override
	public void loadByJSONObject(JSONObject jsonObject) {
		// optInt gives 0 for an absent id.
		this.category_id=jsonObject.optInt("category_id");
		this.display_subcategory_name=jsonObject.optString("display_subcategory_name");
		this.english_subcategory_name=jsonObject.optString("english_subcategory_name");
		this.subcategory_id=jsonObject.optInt("subcategory_id");
		this.url_subcategory_name=jsonObject.optString("url_subcategory_name");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order int, string, string, int, string must match SubCategory(Parcel) exactly, or
		// the two ints and the strings are read into the wrong fields.
		parcel.writeInt(this.category_id);
		parcel.writeString(this.display_subcategory_name);
		parcel.writeString(this.english_subcategory_name);
		parcel.writeInt(this.subcategory_id);
		parcel.writeString(this.url_subcategory_name);
	}

	public SubCategory() {
		super();
	}

	public static final Creator CREATOR = new SubCategoryCreator();
	SubCategory(Parcel in) {
		this.category_id=in.readInt();
		this.display_subcategory_name=in.readString();
		this.english_subcategory_name=in.readString();
		this.subcategory_id=in.readInt();
		this.url_subcategory_name=in.readString();
	}

}
