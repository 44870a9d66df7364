/*
 * Builds an album from one JSON object, parsing each element of its "wallpapers" array into a
 * Wallpaper in order. It writes and reads the same fields through a Parcel, with the list as a
 * typed list of Wallpaper.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** An album with its description, cover and wallpapers. */
public class WpAlbumDetail implements Parcelable {

    public int mId;
    public String mDetail;
    public String mCover;
    public String mPackageName;
    public ArrayList<Wallpaper> mWallpapers;

    public WpAlbumDetail(JSONObject json) {
        // A missing or non-numeric "id" gives 0.
        mId = json.optInt("id");
        mDetail = json.optString("detail");
        mCover = json.optString("cover");
        mPackageName = json.optString("package_name");
        // The list is created before the loop, so it is never null, and it stays empty when the
        // array is missing.
        mWallpapers = new ArrayList<>();
        JSONArray wallpapers = json.optJSONArray("wallpapers");
        // The null check sits in the loop condition, so a missing "wallpapers" array ends the loop
        // at once.
        for (int i = 0; wallpapers != null && i < wallpapers.length(); i++) {
            mWallpapers.add(new Wallpaper(wallpapers.optJSONObject(i)));
        }
    }

    protected WpAlbumDetail(Parcel in) {
        mId = in.readInt();
        mDetail = in.readString();
        mCover = in.readString();
        mPackageName = in.readString();
        // Reads back the count and elements that writeTypedList wrote, using Wallpaper.CREATOR for
        // each element.
        mWallpapers = in.createTypedArrayList(Wallpaper.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mDetail);
        dest.writeString(mCover);
        dest.writeString(mPackageName);
        dest.writeTypedList(mWallpapers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WpAlbumDetail> CREATOR = new Creator<WpAlbumDetail>() {
        @Override
        public WpAlbumDetail createFromParcel(Parcel in) {
            return new WpAlbumDetail(in);
        }

        @Override
        public WpAlbumDetail[] newArray(int size) {
            return new WpAlbumDetail[size];
        }
    };
}
