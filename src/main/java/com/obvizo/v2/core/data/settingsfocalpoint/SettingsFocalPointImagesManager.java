package com.obvizo.v2.core.data.settingsfocalpoint;

import com.obvizo.v2.core.data.images.models.GBImageData;

import java.util.HashMap;
import java.util.Map;

/**
 * What is known of the settings images (promo banners...) once downloaded, by image id: their
 * size and headers (with the "x-focal-point-coords" focal point). A banner can size itself on
 * its image only when this data is known.
 */
public class SettingsFocalPointImagesManager {

    private static SettingsFocalPointImagesManager mInstance;

    private final Map<String, GBImageData> mImagesData = new HashMap<>();

    private SettingsFocalPointImagesManager() {
    }

    public static synchronized SettingsFocalPointImagesManager getInstance() {
        if (mInstance == null) {
            mInstance = new SettingsFocalPointImagesManager();
        }
        return mInstance;
    }

    public synchronized GBImageData getImageData(String imageId) {
        return imageId == null ? null : mImagesData.get(imageId);
    }

    /**
     * True when the size of this image is known.
     */
    public synchronized boolean isImageDataValid(String imageId) {
        GBImageData data = getImageData(imageId);
        return data != null && data.mImageWidth > 0 && data.mImageHeight > 0;
    }
}
