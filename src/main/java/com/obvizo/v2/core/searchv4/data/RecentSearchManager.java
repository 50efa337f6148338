/*
 * Keeps recent search terms per section id in a private preferences file, each section's list
 * stored as a JSON array string under the section id as key. Every change reads the whole list,
 * edits it in memory and writes it back, all under the instance lock, so puts and removes made at
 * once in this process do not lose each other's entries. putSearch trims the text, drops matches
 * that differ only in case, inserts it at the front and cuts the list to MAX_SEARCHES;
 * removeSearch drops every such match.
 */
package com.obvizo.v2.core.searchv4.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent searches of each search section, newest first, at most MAX_SEARCHES, kept in
 * SharedPreferences (one JSON array of strings per section).
 */
public class RecentSearchManager {

    private static final String TAG = RecentSearchManager.class.getSimpleName();
    private static final String PREFERENCES_NAME = "recent_searches";
    private static final int MAX_SEARCHES = 10;

    private static RecentSearchManager mInstance;

    private RecentSearchManager() {
    }

    public static synchronized RecentSearchManager getInstance() {
        if (mInstance == null) {
            mInstance = new RecentSearchManager();
        }
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public synchronized List<String> getListRecentSearchs(String sectionId) {
        List<String> searches = new ArrayList<>();
        // String.valueOf turns a null sectionId into the key "null", so every null section shares
        // one list.
        String stored = getPreferences().getString(String.valueOf(sectionId), null);
        if (stored == null) {
            // No entry yet gives an empty list the caller may change.
            return searches;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                searches.add(array.getString(i));
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Unreadable recent searches", e);
        }
        return searches;
    }

    /**
     * Puts the search first; the same text (ignoring case) is not kept twice.
     */
    public synchronized void putSearch(String sectionId, String search) {
        // Text rejected by Utils.isStringValid is not stored.
        if (!Utils.isStringValid(search)) {
            return;
        }
        String text = search.trim();
        List<String> searches = getListRecentSearchs(sectionId);
        // Example: stored ["Shoes","hat"] and a put of " shoes " trims to "shoes", removes
        // "Shoes", then inserts it, giving ["shoes","hat"]: the newest casing is kept.
        removeIgnoringCase(searches, text);
        searches.add(0, text);
        // Drops from the end, the oldest entries: with 10 stored and a new term, the old 10th is
        // dropped.
        while (searches.size() > MAX_SEARCHES) {
            searches.remove(searches.size() - 1);
        }
        save(sectionId, searches);
    }

    public synchronized void removeSearch(String sectionId, String search) {
        if (search == null) {
            return;
        }
        List<String> searches = getListRecentSearchs(sectionId);
        removeIgnoringCase(searches, search.trim());
        save(sectionId, searches);
    }

    private static void removeIgnoringCase(List<String> searches, String text) {
        // Walks backwards so removing index i does not shift entries that have not been checked
        // yet.
        for (int i = searches.size() - 1; i >= 0; i--) {
            if (searches.get(i).equalsIgnoreCase(text)) {
                searches.remove(i);
            }
        }
    }

    private void save(String sectionId, List<String> searches) {
        // apply writes in the background but updates the in-memory preferences at once, so a
        // following getListRecentSearchs already sees the new list.
        getPreferences().edit().putString(String.valueOf(sectionId), new JSONArray(searches).toString()).apply();
    }
}
