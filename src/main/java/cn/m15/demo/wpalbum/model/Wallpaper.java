/*
 * Carries one wallpaper's image URL. It is built from a JSON object or rebuilt from a Parcel, so
 * it can travel inside a parcelled album.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** One wallpaper of an album; mSource is its image URL without the thumbnail suffix. */
public class Wallpaper implements Parcelable {

    public String mSource;

    public Wallpaper(JSONObject json) {
        // optString gives an empty string when "source" is missing, never null.
        mSource = json.optString("source");
    }

    protected Wallpaper(Parcel in) {
        // Reads the one string that writeToParcel writes.
        mSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
}
