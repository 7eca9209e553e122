package net.renlanor.poenews.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One section of the build filter, read from the filterJSON string: its id, and the names of its
 * title string and icon drawable.
 */
public class FilterType implements Parcelable {
    private String id;
    private String title;
    private String icon;

    protected FilterType(Parcel in) {
        id = in.readString();
        title = in.readString();
        icon = in.readString();
    }

    public static final Creator<FilterType> CREATOR = new Creator<FilterType>() {
        @Override
        public FilterType createFromParcel(Parcel in) {
            return new FilterType(in);
        }

        @Override
        public FilterType[] newArray(int size) {
            return new FilterType[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(icon);
    }
}
