/*
 * Holds one album row as strings taken from a JSON object, with size and count kept as text. It
 * implements Parcelable by writing its five fields in a fixed order.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A row of the album list; mSource is the cover URL without the thumbnail suffix. */
public class WpAlbum implements Parcelable {

    public String mName;
    public String mSize;
    public String mCount;
    public String mSource;
    public String mPackageName;

    public WpAlbum(JSONObject json) {
        // Each missing key gives an empty string rather than null, so a row built from JSON holds
        // no null fields.
        mName = json.optString("name");
        mSize = json.optString("size");
        mCount = json.optString("count");
        mSource = json.optString("source");
        mPackageName = json.optString("package_name");
    }

    protected WpAlbum(Parcel in) {
        // Must read in the order writeToParcel writes: name, size, count, source, package name. A
        // change to one needs the same change to the other.
        mName = in.readString();
        mSize = in.readString();
        mCount = in.readString();
        mSource = in.readString();
        mPackageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mSize);
        dest.writeString(mCount);
        dest.writeString(mSource);
        dest.writeString(mPackageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbum> CREATOR = new Creator<WpAlbum>() {
        @Override
        public WpAlbum createFromParcel(Parcel in) {
            return new WpAlbum(in);
        }

        @Override
        public WpAlbum[] newArray(int size) {
            return new WpAlbum[size];
        }
    };
}
