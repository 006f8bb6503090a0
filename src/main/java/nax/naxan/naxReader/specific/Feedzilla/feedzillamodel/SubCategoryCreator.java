/*
 * Serves as SubCategory.CREATOR: it rebuilds SubCategory objects from a Parcel through the
 * package-private constructor and allocates typed SubCategory arrays.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import android.os.Parcel;
import android.os.Parcelable;

final class SubCategoryCreator  implements Parcelable.Creator
{

		 @Override
		 public final Object createFromParcel(Parcel in) {
		    return new SubCategory(in);
		 }
		
		 @Override
		 public final Object[] newArray(int size) {
		    return new SubCategory[size];
		 }
		 
		 SubCategoryCreator(){}
}
