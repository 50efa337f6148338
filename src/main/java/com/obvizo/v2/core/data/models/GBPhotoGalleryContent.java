/*
 * Holds a gallery picture's two addresses and carries them through a Parcel. Identity rests on the
 * image address alone, so the thumbnail never affects equals or hashCode.
 */
package com.obvizo.v2.core.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the photo gallery: the picture and its thumbnail addresses. It travels to the
 * gallery screen in the intent.
 */
public class GBPhotoGalleryContent implements Parcelable {

    private final String mImageUrl;
    private final String mThumbnailUrl;

    public GBPhotoGalleryContent(String imageUrl, String thumbnailUrl) {
        mImageUrl = imageUrl;
        mThumbnailUrl = thumbnailUrl;
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them; changing either order
     * would swap the addresses.
     */
    protected GBPhotoGalleryContent(Parcel in) {
        mImageUrl = in.readString();
        mThumbnailUrl = in.readString();
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    /** Equal to another content with the same picture, or to the picture's address itself. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A String matches when it equals mImageUrl; a null mImageUrl never matches a string.
        if (other instanceof String) {
            return other.equals(mImageUrl);
        }
        if (other instanceof GBPhotoGalleryContent) {
            String otherUrl = ((GBPhotoGalleryContent) other).mImageUrl;
            // Two contents whose image addresses are both null are equal.
            return mImageUrl != null ? mImageUrl.equals(otherUrl) : otherUrl == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only mImageUrl, so contents that are equal share a hash; a null address hashes to
        // 0.
        return mImageUrl != null ? mImageUrl.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImageUrl);
        dest.writeString(mThumbnailUrl);
    }

    /**
     * Android uses this to rebuild a content from the Parcel through the protected constructor.
     */
    public static final Creator<GBPhotoGalleryContent> CREATOR = new Creator<GBPhotoGalleryContent>() {
        @Override
        public GBPhotoGalleryContent createFromParcel(Parcel in) {
            return new GBPhotoGalleryContent(in);
        }

        @Override
        public GBPhotoGalleryContent[] newArray(int size) {
            return new GBPhotoGalleryContent[size];
        }
    };
}
