/*
 * Parcelable creator that rebuilds ConfiguratorWidget objects from a Parcel and makes typed arrays
 * for them, which lets the widget travel in Intent extras.
 */
package nax.naxan.naxReader.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfiguratorWidgetCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new ConfiguratorWidget(parcel);
	}

	@Override
	public final Object[] newArray(int n) {
		return new ConfiguratorWidget[n];
	}
}
