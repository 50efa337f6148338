/*
 * Parses an error payload from JSON and turns it into a display message. The constructor reads
 * either a plain description with a language key or, with no key, a nested description object,
 * plus an error code and a list of error ids. getLanguageString then chooses a localized text, a
 * generic shop error for the code, or the nested description's message.
 */
package com.obvizo.v2.core.common.banner_message;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorAPIResponse {
    
    public String     errorDescription;
    public String     errorLanguageVar;
    public int        errorCode;
    public List<String> errorIds;
    public ErrorDescriptionExtended errorDescriptionExtended;

    /**
     * Defaults are an empty description, no language key and code -1; errorIds stays null here,
     * while the JSON constructor always gives a list.
     */
    public ErrorAPIResponse() {
        errorDescription = "";
        errorLanguageVar = null;
        errorCode = -1;
    }

    public ErrorAPIResponse(JSONObject object) {
        // A null object leaves every field at its Java default, so errorCode is 0 here rather than
        // -1.
        if (object != null) {
            errorLanguageVar = object.optString("error_language_var");
            // Whether a language key is present decides which form error_description is read as:
            // plain text or a nested object.
            if (Utils.isStringNonNull(errorLanguageVar)) {
                errorDescription = object.optString("error_description");
            } else {
                JSONObject obj = object.optJSONObject("error_description");
                if (obj != null) {
                    errorDescriptionExtended = new ErrorDescriptionExtended(obj);
                }
            }

            errorCode = -1;
            String errorCodeString = object.optString("error_code");
            if (Utils.isStringNonNull(errorCodeString)) {
                // Integer.valueOf throws NumberFormatException on non-numeric text such as "E12",
                // and the exception leaves the constructor.
                errorCode = Integer.valueOf(errorCodeString);
            }

            JSONArray jsonErrorIds = object.optJSONArray("error_ids");
            errorIds = new ArrayList();
            // A missing or empty array still leaves an empty list, and optString turns each entry
            // into its string form.
            if (jsonErrorIds != null && jsonErrorIds.length() > 0) {
                for (int index = 0; index < jsonErrorIds.length(); index++) {
                    String errorId = jsonErrorIds.optString(index);
                    errorIds.add(errorId);
                }
            }
        }
    }
    
    /*
     ================================================================================================================================
     	PUBLIC METHODS
     ================================================================================================================================
     */

    public String getLanguageString() {
        String errorMsg = null;

        if (Utils.isStringNonNull(errorLanguageVar)) {
            // Codes below 2000 skip the localized lookup. For example, code 1500 goes straight to
            // the generic shop error for "1500", while code 2100 tries the language key first.
            errorMsg = errorCode >= 2000? Languages.getLanguageString(errorLanguageVar) : null;
            if (!Utils.isStringValid(errorMsg)) {
                errorMsg = Languages.getShopErrorGeneric(String.valueOf(errorCode));
            }
        } else if (errorDescriptionExtended != null) {
            errorMsg = errorDescriptionExtended.getErrorMessage();
        }

        return errorMsg;
    }

}
