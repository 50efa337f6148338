/*
 * Reads and writes UTF-8 text files in one subfolder of the app cache directory, one file per
 * sanitized key. getText and saveText both map a key to a file through fileFor, and emptyCache
 * deletes the files of the folder. The methods are synchronized on the instance, so reads and
 * writes through one object never overlap.
 */
package com.obvizo.v2.core.common.utils;

import com.obvizo.v2.GBApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A folder of text files under the app cache directory; one file per key.
 */
public class DiskCache {

    private static final String TAG = DiskCache.class.getSimpleName();

    private final File mDirectory;

    public DiskCache(String dirName) {
        mDirectory = new File(GBApplication.getAppContext().getCacheDir(), dirName);
        // A failed mkdirs is only logged, because saveText tries to create the folder again before
        // each write.
        if (!mDirectory.exists() && !mDirectory.mkdirs()) {
            GBLog.w(TAG, "Unable to create " + mDirectory);
        }
    }

    /**
     * Each character that is not a letter, digit, dot, underscore or dash becomes "_", so "a/b?c"
     * is stored as "a_b_c". Keys that differ only in such characters map to the same file.
     */
    private File fileFor(String fileName) {
        // Keys may hold URL characters: keep only file-safe ones.
        return new File(mDirectory, fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * The text stored under fileName, or null.
     */
    public synchronized String getText(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = fileFor(fileName);
        // A missing file and a read error both give null.
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            return Utils.getTextFromStream(inputStream);
        } catch (Exception e) {
            GBLog.e(TAG, "Unable to read " + file, e);
            return null;
        }
    }

    public synchronized boolean saveText(String text, String fileName) {
        if (text == null || fileName == null) {
            return false;
        }
        if (!mDirectory.exists()) {
            mDirectory.mkdirs();
        }
        File file = fileFor(fileName);
        // FileOutputStream replaces any earlier content of the file.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            GBLog.e(TAG, "Unable to write " + file, e);
            return false;
        }
    }

    /**
     * Deletes every file of the cache.
     */
    public synchronized void emptyCache() {
        // listFiles gives null when the folder does not exist.
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                GBLog.w(TAG, "Unable to delete " + file);
            }
        }
    }
}
