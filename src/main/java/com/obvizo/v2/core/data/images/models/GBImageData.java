package com.obvizo.v2.core.data.images.models;

import java.util.List;
import java.util.Map;

/**
 * What a downloaded image is: its URL, its size in pixels and the response headers (keyed by
 * lower-case name).
 */
public class GBImageData {

    public String mUrl;
    public int mImageWidth;
    public int mImageHeight;
    public Map<String, List<String>> mHeaders;

    public GBImageData(String url, int imageWidth, int imageHeight, Map<String, List<String>> headers) {
        mUrl = url;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mHeaders = headers;
    }
}
