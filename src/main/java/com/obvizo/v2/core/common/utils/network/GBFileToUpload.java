package com.obvizo.v2.core.common.utils.network;

/**
 * A file sent as one part of a multipart POST (GBNetworkManager.postWithGBFileToUpload): its
 * name, MIME type and bytes.
 */
public class GBFileToUpload {

    private final String mFileName;
    private final String mMimeType;
    private final byte[] mData;

    public GBFileToUpload(String fileName, String mimeType, byte[] data) {
        mFileName = fileName;
        mMimeType = mimeType;
        mData = data;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public byte[] getData() {
        return mData;
    }
}
