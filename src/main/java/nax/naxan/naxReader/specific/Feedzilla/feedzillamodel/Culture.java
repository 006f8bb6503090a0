/*
 * Models one language and country pairing for the news feeds. It is filled from JSON, mapped from
 * optional XML attributes, and sent between activities as a Parcelable under the culture_code
 * extra key. Its four strings are all that a Parcel carries.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import android.os.Parcel;
import android.os.Parcelable;

import nax.naxan.naxReader.specific.Feedzilla.core.JsonLoadable;

import org.json.JSONObject;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Culture implements Parcelable, JsonLoadable {
	@Attribute(required=false)
	public String country_code;
	@Attribute(required=false)
	public String culture_code;
	@Attribute(required=false)
	public String display_culture_name;
	@Attribute(required=false)
	public String english_culture_name;
	
	@Override
	public void loadByJSONObject(JSONObject jsonObject) {
		// Absent keys become empty strings rather than null.
		this.country_code=jsonObject.optString("country_code");
		this.culture_code=jsonObject.optString("culture_code");
		this.display_culture_name=jsonObject.optString("display_culture_name");
		this.english_culture_name=jsonObject.optString("english_culture_name");
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The four strings are written in a fixed order. Culture(Parcel) reads them back in the
		// same order, so adding a field means changing both places.
		parcel.writeString(this.country_code);
		parcel.writeString(this.culture_code);
		parcel.writeString(this.display_culture_name);
		parcel.writeString(this.english_culture_name);
	}

	public static final Creator CREATOR = new CultureCreator();
	public Culture() {
		super();
	}

	Culture(Parcel in) {
		this.country_code=in.readString();
		this.culture_code=in.readString();
		this.display_culture_name=in.readString();
		this.english_culture_name=in.readString();
	}

}
