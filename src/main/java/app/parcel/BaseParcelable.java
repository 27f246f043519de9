/*
 * Abstract ParcelItem base whose constructor reads a Bundle from the parcel first, so subclass
 * constructors read their own fields after it.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;

public abstract class BaseParcelable implements ParcelItem {
    public final Bundle bundle;

    public BaseParcelable(final Parcel parcel) {
        super();
        this.bundle = parcel.readBundle();
    }
}
