/*
 * Carries one font's three texts, an image resource id and two further ints through an intent as a
 * Parcelable. writeToParcel writes the six fields in a fixed order, and the Parcel constructor,
 * which the framework reaches through CREATOR, reads them back in that same order.
 */
package app.guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One font of the list: MainActivity puts it on the intent under "font", FontContentActivity
 * shows it.
 */
public class FontItem implements Parcelable {
    public static final Parcelable.Creator<FontItem> CREATOR = new Parcelable.Creator<FontItem>() {
        @Override
        public FontItem createFromParcel(Parcel source) {
            return new FontItem(source);
        }

        @Override
        public FontItem[] newArray(int size) {
            return new FontItem[size];
        }
    };
    public String title;
    public String description;
    public String content;
    public int imageResId;
    public int id;
    public int type;

    public FontItem() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public FontItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        content = in.readString();
        imageResId = in.readInt();
        id = in.readInt();
        type = in.readInt();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads are positional, so a field added or moved here must be added or moved in the Parcel
     * constructor too, or the later fields take each other's values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeInt(imageResId);
        dest.writeInt(id);
        dest.writeInt(type);
    }
}
