/*
 * Central access point, reached through one lazily created instance, for images, resources and
 * push data. Item images are handed to GBImageLoader with optional cache and plugins. Settings
 * images are downloaded synchronously and kept in a size-bounded memory cache keyed by absolute
 * URL. Icons are drawn on a canvas. The push history and push settings are fetched on the shared
 * thread pool, parsed there, and delivered to their callbacks through a main-looper handler, with
 * a success or a failure call for each request.
 */
package com.obvizo.v2.core.data.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.models.GBPushSetting;
import com.obvizo.v2.core.geopush.PushAPIUtils;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content access of the app: item images (through GBImageLoader), settings images and icons,
 * raw resources, absolute URLs, and the push history and push settings of the push API
 * (PushAPIUtils.PUSH_API_BASE_URL).
 *
 * Push API used here (the stand-in server serves it):
 * GET {push}/history/?webzine_id=&amp;page=&amp;per_page=[&amp;user_id=][&amp;type=commerce] gives
 * {"results":[push...], "next": url or null}; GET {push}/settings/?webzine_id=&amp;token=[&amp;user_id=]
 * gives {"results":[{"id","section","sub_section_id","enabled"}...]}. Both with
 * PushAPIUtils.getAuthHeaders().
 */
public class DataManager implements IDataManager {

    private static final String TAG = DataManager.class.getSimpleName();
    /**
     * Sent as per_page on each history request.
     */
    private static final int PUSHS_PER_PAGE = 20;

    private static DataManager mInstance;

    /**
     * Bound to the main looper; background work posts its results through it so listeners run on
     * the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is counted in kilobytes through sizeOf, so 8 * 1024 allows about 8 MB of bitmaps
     * before the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> mSettingsBitmaps = new LruCache<String, Bitmap>(8 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Rounds up so even a tiny bitmap costs at least 1. Example: 100x100 ARGB_8888 is
            // 40000 bytes, so it counts as 39 + 1 = 40.
            return value.getByteCount() / 1024 + 1;
        }
    };

    /**
     * Callback of loadItemFocalImage, on the main thread.
     */
    public interface OnLoadItemImageListener {
        void onImageLoadedSuccess();

        void onImageLoadedFailed();
    }

    private DataManager() {
    }

    /**
     * synchronized so that threads calling at the same time still share a single instance.
     */
    public static synchronized DataManager instance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    //region Resources
    public static Drawable getVectorDrawableFromResource(int resourceId) {
        return AppCompatResources.getDrawable(GBApplication.getAppContext(), resourceId);
    }

    /**
     * The text of a raw resource (UTF-8).
     */
    public String getStringFromResources(int rawResourceId) {
        try {
            InputStream inputStream = GBApplication.getAppResources().openRawResource(rawResourceId);
            return Utils.getTextFromStream(inputStream);
        } catch (Exception e) {
            GBLog.e(TAG, "Unable to read raw resource " + rawResourceId, e);
            return "";
        }
    }

    /**
     * An absolute URL for a settings file path: URLs are kept, "//host/..." gets https, and a
     * relative path is put under the app base URL.
     */
    public String getItemsAbsoluteUrl(String url) {
        if (!Utils.isStringValid(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        // A protocol-relative path gets an https scheme.
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        String base = Settings.getBaseUrl();
        if (!Utils.isStringValid(base)) {
            // Without a base URL, a relative path is returned as it is, only trimmed.
            return trimmed;
        }
        // Slashes at the joint are collapsed to one. Example: base ".../app/" and path
        // "/img/a.png" give ".../app/img/a.png".
        return base.replaceAll("/+$", "") + "/" + trimmed.replaceAll("^/+", "");
    }
    //endregion

    //region Item images
    public void loadItemImage(String url, ImageView imageView, Bitmap defaultBitmap) {
        // Always uses the cache, with no plugin and no listener.
        GBImageLoader.Companion.init()
                .url(url)
                .displayInto(imageView)
                .defaultBitmap(defaultBitmap)
                .useCache()
                .loadImage();
    }

    /**
     * An item image cropped around its focal point (FocalPointImagePlugin).
     */
    public void loadItemFocalImage(String url, ImageView imageView, Bitmap defaultBitmap) {
        // Defaults: cache on, focal-point crop on, no fade, no listener.
        loadItemFocalImage(url, imageView, defaultBitmap, true, true, false, null);
    }

    public void loadItemFocalImage(String url, ImageView imageView, Bitmap defaultBitmap, boolean useCache, boolean useFocalPoint, boolean fadeIn, OnLoadItemImageListener listener) {
        // The listener may be null; the options below only add steps when their flag is set.
        GBImageLoader loader = GBImageLoader.Companion.init()
                .url(url)
                .displayInto(imageView)
                .defaultBitmap(defaultBitmap)
                .loadListener(listener);
        if (useCache) {
            loader.useCache();
        }
        if (useFocalPoint) {
            loader.addImagePlugin(new FocalPointImagePlugin());
        }
        if (fadeIn) {
            loader.addImagePlugin(new FadeDisplayImagePlugin());
        }
        loader.loadImage();
    }
    //endregion

    //region Settings images
    /**
     * A settings image (logo, background) as a bitmap, downloaded once then kept in memory; null
     * when it cannot be had. Blocks while downloading.
     */
    public Bitmap getSettingsBitmap(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        // Keyed by the absolute form, so a relative path and its absolute URL share one cache
        // entry.
        String absoluteUrl = getItemsAbsoluteUrl(url);
        Bitmap cached = mSettingsBitmaps.get(absoluteUrl);
        if (cached != null) {
            return cached;
        }
        try {
            // Synchronous request; the calling thread waits for the download.
            HttpResult result = GBNetworkManager.instance().get(absoluteUrl, null);
            // A non-2xx answer or an empty body falls through to null and is not cached, so a
            // later call tries again.
            if (result.is2XX() && result.getBody() != null) {
                Bitmap bitmap = GBImageLoader.Companion.decode(result.getBody());
                // A body that does not decode is not cached; null is returned.
                if (bitmap != null) {
                    mSettingsBitmaps.put(absoluteUrl, bitmap);
                }
                return bitmap;
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Settings image not loaded: " + url, e);
        }
        return null;
    }

    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        // Wraps the cached bitmap in a new drawable on each call, so every drawable returned for a
        // URL shares the same bitmap.
        return bitmap == null ? null : new BitmapDrawable(GBApplication.getAppResources(), bitmap);
    }

    public Bitmap getSettingsIcon(GBIcon icon) {
        // icon must not be null.
        return drawSettingsIcon(icon.getKey(), icon.getColor());
    }

    /**
     * The settings icons, drawn: "close"/"close_big" (a cross), "search" (a magnifier); any
     * other key gives a filled dot.
     */
    public Bitmap drawSettingsIcon(String key, int color) {
        // 24 dp, or 32 dp for "close_big", converted to pixels. Example: density 2.0 gives 48 px,
        // or 64 px.
        int size = Math.round(("close_big".equals(key) ? 32 : 24) * GBApplication.getAppResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A color of 0 is treated as unset and drawn black.
        paint.setColor(color == 0 ? Color.BLACK : color);
        // Stroke is 1/12 of the size, so 48 px gives 4 px with rounded ends.
        paint.setStrokeWidth(size / 12f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // A 20% inset on each side keeps the strokes inside the bitmap; 48 px gives 9.6 px.
        float margin = size * 0.2f;
        // Any key starting with "close" draws the cross, not only the two named ones.
        if (key != null && key.startsWith("close")) {
            canvas.drawLine(margin, margin, size - margin, size - margin, paint);
            canvas.drawLine(size - margin, margin, margin, size - margin, paint);
        } else if ("search".equals(key)) {
            // The circle touches the top and left margins. For 48 px: radius 13.44, center 23.04;
            // offset 9.5 is the circle's point at 45 degrees, from which the handle runs to the
            // bottom-right inset corner at 38.4.
            float radius = size * 0.28f;
            float center = margin + radius;
            canvas.drawCircle(center, center, radius, paint);
            float offset = (float) (radius / Math.sqrt(2));
            canvas.drawLine(center + offset, center + offset, size - margin, size - margin, paint);
        } else {
            // The fallback is filled, not stroked: a dot of radius size/4 in the center.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(size / 2f, size / 2f, size / 4f, paint);
        }
        return bitmap;
    }
    //endregion

    //region Pushs
    /**
     * One page of the push history, on the shared pool; the listener is called on the main
     * thread.
     *
     * @param withIndicator   unused here: the screens show their own progress
     * @param forCurrentUser  adds the signed-in user's id, so the user's own pushs are included
     * @param commerceOnly    only the shop pushs
     */
    public void getCommercePushs(final PushsListener listener, String sectionId, final int page, final boolean isLoadMore, boolean withIndicator, final boolean forCurrentUser, final boolean commerceOnly) {
        // The request and its parsing run on the shared pool; only the callback goes to the main
        // thread.
        GBThreadPoolExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("webzine_id", Settings.getWebzineid());
                // A page below 1 is sent as 1; the same clamped value is used below to compute the
                // next page.
                params.put("page", String.valueOf(Math.max(1, page)));
                params.put("per_page", String.valueOf(PUSHS_PER_PAGE));
                // user_id is sent only when a valid user is signed in; otherwise forCurrentUser
                // has no effect.
                if (forCurrentUser && GBAppUser.instance().isValid()) {
                    params.put("user_id", GBAppUser.instance().getUserId());
                }
                if (commerceOnly) {
                    params.put("type", "commerce");
                }
                HttpResult result = GBNetworkManager.instance().get(PushAPIUtils.PUSH_API_BASE_URL + "/history/", params, PushAPIUtils.getAuthHeaders(), -1);
                // Stays null on a non-2xx answer or a parse failure, which leads to
                // pushsNotRetrieved.
                PushsContainer container = null;
                if (result.is2XX()) {
                    try {
                        JSONObject json = result.getJsonBody();
                        JSONArray results = json.optJSONArray("results");
                        List<GBPush> pushs = new ArrayList<>();
                        if (results != null) {
                            for (int i = 0; i < results.length(); i++) {
                                // getJSONObject throws on an entry that is not an object, which
                                // drops the whole page through the catch below.
                                pushs.add(new GBPush(results.getJSONObject(i)));
                            }
                        }
                        String next = json.optString("next", "");
                        // Paging stops at an empty page even when next is set. Example: page 3
                        // with a next URL and some results gives next page 4; otherwise -1 means
                        // no more pages.
                        boolean hasNext = Utils.isStringValid(next) && !pushs.isEmpty();
                        container = new PushsContainer(isLoadMore, hasNext ? Math.max(1, page) + 1 : -1, pushs);
                    } catch (Exception e) {
                        GBLog.e(TAG, "Unreadable push history", e);
                    }
                }
                // Final copy so the posted Runnable can capture it.
                final PushsContainer finalContainer = container;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two listener methods runs per request.
                        if (finalContainer != null) {
                            listener.pushsRetrieved(finalContainer);
                        } else {
                            listener.pushsNotRetrieved();
                        }
                    }
                });
            }
        });
    }

    /**
     * The push subscriptions of the device, grouped by section key, on the shared pool; the
     * callback is called on the main thread.
     */
    public void loadProfilePushSettings(final PushSettingsCallback callback) {
        GBThreadPoolExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("webzine_id", Settings.getWebzineid());
                // The device token identifies whose subscriptions are read.
                params.put("token", PushAPIUtils.getDeviceToken());
                if (GBAppUser.instance().isValid()) {
                    params.put("user_id", GBAppUser.instance().getUserId());
                }
                HttpResult result = GBNetworkManager.instance().get(PushAPIUtils.PUSH_API_BASE_URL + "/settings/", params, PushAPIUtils.getAuthHeaders(), -1);
                Map<String, List<GBPushSetting>> settings = null;
                if (result.is2XX()) {
                    try {
                        JSONArray results = result.getJsonBody().optJSONArray("results");
                        // LinkedHashMap keeps sections in the order they first appear in the
                        // results.
                        settings = new LinkedHashMap<>();
                        if (results != null) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject item = results.getJSONObject(i);
                                // Items without a section are grouped under the empty-string key.
                                String section = item.optString("section", "");
                                List<GBPushSetting> list = settings.get(section);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    settings.put(section, list);
                                }
                                list.add(new GBPushSetting(item));
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, "Unreadable push settings", e);
                        // Reset so that a partly filled map is never delivered; the callback gets
                        // an error instead.
                        settings = null;
                    }
                }
                final Map<String, List<GBPushSetting>> finalSettings = settings;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSettings != null) {
                            callback.onSettingsLoaded(finalSettings);
                        } else {
                            // On failure the callback only receives the localized error title, not
                            // the cause.
                            callback.onError(com.obvizo.v2.core.data.languages.Languages.getErrorTitle());
                        }
                    }
                });
            }
        });
    }
    //endregion
}
