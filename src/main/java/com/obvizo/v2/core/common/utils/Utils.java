package com.obvizo.v2.core.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.webkit.WebView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General helpers: strings, streams, dates, JSON, HTML/CSS building for the web views, and a
 * few platform checks.
 */
public final class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Date shapes the server sends, tried in order by getFormattedDate.
     */
    private static final String[] SERVER_DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private static final Pattern YOUTUBE_ID_PATTERN = Pattern.compile(
            "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");

    private Utils() {
    }

    //region Strings
    /**
     * True for a non-null string holding something other than blanks (and not the text "null").
     */
    public static boolean isStringValid(String value) {
        return value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim());
    }

    /**
     * True for a non-null, non-empty string.
     */
    public static boolean isStringNonNull(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean areStringValid(String... values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (!isStringValid(value)) {
                return false;
            }
        }
        return true;
    }

    public static String upperCaseFirstLetter(String value) {
        if (!isStringNonNull(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    /**
     * True when the whole value matches the pattern, ignoring case.
     */
    public static boolean isRegexValid(String value, String regex) {
        if (value == null || regex == null) {
            return false;
        }
        try {
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).matches();
        } catch (Exception e) {
            GBLog.e(TAG, "Invalid pattern " + regex, e);
            return false;
        }
    }

    /**
     * The text of some HTML, without its tags and surrounding blanks.
     */
    public static String stripHTMLTags(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
    //endregion

    //region Streams and JSON
    /**
     * The whole stream read as UTF-8 text (the stream is closed); "" for a null stream.
     */
    public static String getTextFromStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Unable to read stream", e);
        }
        return builder.toString();
    }

    public static String retrieveStringValueFromJsonObject(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null || key == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.optString(key, defaultValue);
    }

    /**
     * A JSON object with the same entries; collections and arrays become JSON arrays, nested maps
     * JSON objects.
     */
    public static JSONObject convertMapToJson(Map map) {
        JSONObject jsonObject = new JSONObject();
        if (map == null) {
            return jsonObject;
        }
        for (Object entryObject : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            try {
                jsonObject.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            } catch (Exception e) {
                GBLog.e(TAG, "Unable to convert " + entry.getKey(), e);
            }
        }
        return jsonObject;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return convertMapToJson((Map) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }

    /**
     * "key=value&key2=value2" with URL-encoded keys and values; a Collection value gives one pair
     * per element.
     */
    public static String getParamsToString(Map params) {
        return GBNetworkManager.buildQuery(params, true);
    }

    //endregion

    //region Dates
    /**
     * A server date string (ISO 8601 or "yyyy-MM-dd") written with the given formatter; the input
     * is returned as it is when it cannot be read.
     */
    public static String getFormattedDate(CommonConstants.CommonFormater formater, String date) {
        if (!isStringValid(date) || formater == null) {
            return date == null ? "" : date;
        }
        Date parsed = parseServerDate(date.trim());
        if (parsed == null) {
            return date;
        }
        return formater.format(parsed);
    }

    private static Date parseServerDate(String date) {
        String normalized = date.endsWith("Z") ? date.substring(0, date.length() - 1) + "+00:00" : date;
        for (String pattern : SERVER_DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            if (!pattern.contains("X")) {
                format.setTimeZone(TimeZone.getDefault());
            }
            try {
                return format.parse(normalized);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }
    //endregion

    //region HTML and CSS
    /**
     * A CSS @font-face rule for a font file; "" when there is no font name or no URL.
     */
    public static String fontFaceCss(String fontType, String fontUrl) {
        if (!isStringValid(fontType) || !isStringValid(fontUrl)) {
            return "";
        }
        return "@font-face { font-family: '" + fontType + "'; src: url('" + fontUrl + "'); }";
    }

    /**
     * CSS declarations for a settings font and a text alignment.
     */
    public static String fontCss(GBSettingsFont font, String textAlign) {
        if (font == null) {
            return "text-align: " + textAlign + ";";
        }
        return fontCss(font.getFontType(), font.getSize(), font.getColor(), textAlign);
    }

    public static String fontCss(String fontType, int size, int color, String textAlign) {
        StringBuilder css = new StringBuilder();
        if (isStringValid(fontType)) {
            css.append("font-family: '").append(fontType).append("';");
        }
        if (size > 0) {
            css.append(" font-size: ").append(size).append("px;");
        }
        css.append(" color: ").append(com.obvizo.v2.core.common.utils.ui.UiUtils.colorForCss(color)).append(';');
        if (isStringValid(textAlign)) {
            css.append(" text-align: ").append(textAlign).append(';');
        }
        return css.toString();
    }

    public static String getLTRBlockquoteFormat() {
        return "margin: 0 0 0 10px; padding: 0 0 0 10px; border-left: 3px solid #CCCCCC;";
    }

    public static String getRTLBlockquoteFormat() {
        return "margin: 0 10px 0 0; padding: 0 10px 0 0; border-right: 3px solid #CCCCCC;";
    }

    /**
     * Wraps each iframe in a div that keeps a 16:9 box whatever the width of the page.
     */
    public static String encapsulateIframes(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?is)(<iframe.*?</iframe>)",
                "<div class=\"gb-iframe\" style=\"position:relative;width:100%;padding-bottom:56.25%;height:0;overflow:hidden;\">$1</div>")
                .replaceAll("(?i)<iframe ", "<iframe style=\"position:absolute;top:0;left:0;width:100%;height:100%;\" ");
    }

    /**
     * Once a page is loaded: iframes take the full width of the page, with their height kept at
     * 16:9.
     */
    public static void handleDetailIframes(WebView webView, String sectionId) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("(function(){var f=document.getElementsByTagName('iframe');"
                + "for(var i=0;i<f.length;i++){f[i].setAttribute('width','100%');f[i].setAttribute('allowfullscreen','true');}})();", null);
    }

    /**
     * The video id of a YouTube URL, or null when the URL is not a YouTube video.
     */
    public static String getYoutubeIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
    //endregion

    //region Platform
    public static boolean hasLollipop_API21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow_API23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A short vibration (needs android.permission.VIBRATE; without it nothing happens).
     */
    public static void doVibration() {
        try {
            Vibrator vibrator = (Vibrator) GBApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(50);
            }
        } catch (Exception e) {
            GBLog.w(TAG, "Vibration not possible: " + e.getMessage());
        }
    }
    //endregion
}
