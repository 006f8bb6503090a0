/*
 * Parcelable creator for Feed: it rebuilds one through Feed's parcel constructor, or makes an
 * array of the requested size whose slots start null.
 */
package nax.naxan.naxReader.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedParcelCreator implements Parcelable.Creator {

    FeedParcelCreator() {

    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Feed(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Feed[i];
    }
}
