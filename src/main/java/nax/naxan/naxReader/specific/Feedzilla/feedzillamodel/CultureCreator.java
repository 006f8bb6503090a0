/*
 * Serves as Culture.CREATOR: it rebuilds Culture objects from a Parcel through the package-private
 * constructor and allocates typed Culture arrays.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import android.os.Parcel;
import android.os.Parcelable;

final class CultureCreator      implements Parcelable.Creator
{

		 @Override
		 public final Object createFromParcel(Parcel in) {
		    return new Culture(in);
		 }
		
		 @Override
		 public final Object[] newArray(int size) {
		    return new Culture[size];
		 }
		 
		 CultureCreator(){}
}
