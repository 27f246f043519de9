package app.parcel;

import android.os.Parcelable;

/**
 * The parcelable type of BaseParcelable's subclasses.
 */
public interface ParcelItem extends Parcelable {
}
