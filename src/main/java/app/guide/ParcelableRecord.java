/*
 * Plain data record that Android can pass through a Parcel. writeToParcel and the Parcel
 * constructor use the same field order, and the framework rebuilds instances through CREATOR.
 */
package app.guide;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRecord implements Parcelable {
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new Parcelable.Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel source) {
            return new ParcelableRecord(source);
        }

        @Override
        public ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }
    };
    public String description;
    public String imagePath;
    public int position;
    public boolean selected;
    public String subtitle;
    public String thumbnailUrl;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    public ParcelableRecord() {
    }

    /**
     * The reads must follow writeToParcel's order exactly: title, subtitle, imagePath, selected,
     * position, thumbnailUrl, description. A change on one side must be mirrored on the other, or
     * fields are read into the wrong members.
     */
    public ParcelableRecord(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        imagePath = in.readString();
        selected = in.readByte() != 0;
        position = in.readInt();
        thumbnailUrl = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imagePath);
        // The boolean travels as a single byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(position);
        dest.writeString(thumbnailUrl);
        dest.writeString(description);
    }
}
