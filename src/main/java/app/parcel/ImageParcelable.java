/*
 * Parcelable that carries a bitmap, a URI, a flag and a string after the inherited bundle; CREATOR
 * rebuilds it through the Parcel constructor, which reads these fields in the same order they are
 * written.
 */
package app.parcel;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class ImageParcelable extends BaseParcelable {
    public static final Parcelable.Creator<ImageParcelable> CREATOR = new Parcelable.Creator<ImageParcelable>() {
        @Override
        public ImageParcelable createFromParcel(final Parcel parcel) {
            return new ImageParcelable(parcel);
        }

        @Override
        public ImageParcelable[] newArray(final int size) {
            return new ImageParcelable[size];
        }
    };
    public final Bitmap bitmap;
    public final Uri uri;
    public final boolean flag;
    public final String text;

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeBundle(this.bundle);
        parcel.writeParcelable(this.bitmap, 0);
        parcel.writeParcelable(this.uri, 0);
        // The boolean travels as a single byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        parcel.writeByte((byte) (this.flag ? 1 : 0));
        parcel.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ImageParcelable(final Parcel parcel) {
        super(parcel);
        this.bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        this.uri = parcel.readParcelable(Uri.class.getClassLoader());
        this.flag = parcel.readByte() != 0;
        this.text = parcel.readString();
    }
}
