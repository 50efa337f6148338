package com.obvizo.v2.core.common.activities;

import android.content.Intent;

import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a page (e.g. a product description) full screen, opened on the tapped one.
 * Extras: "itemList" (GBPhotoGalleryContent list), "clickedIndex", "sectionID", "offsetTop" (the
 * tapped picture's top on screen, where the opening animation starts), "webViewTop", "fragClass"
 * (the screen it was opened from).
 */
public class OpenPhotoGalleryActivity extends PhotoSlideshowActivity {

    @Override
    protected PhotoSlideshowInfos readInfos(Intent intent) {
        ArrayList<GBPhotoGalleryContent> items = intent.getParcelableArrayListExtra("itemList");
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for (GBPhotoGalleryContent item : items) {
            urls.add(item.getImageUrl());
        }
        int clickedIndex = Math.min(Math.max(intent.getIntExtra("clickedIndex", 0), 0), urls.size() - 1);
        double offsetTop = intent.getDoubleExtra("offsetTop", -1);
        return new PhotoSlideshowInfos(intent.getStringExtra("sectionID"), urls, urls.get(clickedIndex))
                .setImageYStarterPos((int) offsetTop);
    }
}
