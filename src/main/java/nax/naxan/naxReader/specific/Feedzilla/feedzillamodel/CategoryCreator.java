/*
 * Serves as Category.CREATOR: it rebuilds Category objects from a Parcel through the
 * package-private constructor and allocates typed Category arrays.
 */
package nax.naxan.naxReader.specific.Feedzilla.feedzillamodel;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator     implements Parcelable.Creator
{

		 @Override
		 public final Object createFromParcel(Parcel in) {
		    return new Category(in);
		 }
		
		 @Override
		 public final Object[] newArray(int size) {
		    return new Category[size];
		 }
		 
		 CategoryCreator(){}
}
