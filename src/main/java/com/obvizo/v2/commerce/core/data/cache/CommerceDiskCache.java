/*
 * Stores commerce models as JSON text in one DiskCache directory and reads them back through
 * CommerceModelsFactory.
 */
package com.obvizo.v2.commerce.core.data.cache;

import com.obvizo.v2.commerce.core.data.CommerceModelsFactory;
import com.obvizo.v2.core.common.utils.DiskCache;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONObject;

public class CommerceDiskCache extends DiskCache {

    private static final String TAG = CommerceDiskCache.class.getSimpleName();

    public CommerceDiskCache(String dirName) {
        super(dirName);
    }


    /**
     * Returns null for empty or invalid text and for any parse or conversion exception. Errors are
     * logged and not rethrown. The result must be cast to the expected subclass.
     */
    public AbsCommerceBaseModel getCommerceModel(final String fileName, Class<?> clazz)
    {
        try {
            final String text = getText(fileName);
            if (Utils.isStringValid(text))
                return CommerceModelsFactory.jsonToObject(new JSONObject(text), clazz);
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Generic method to save an AbsCommerceBaseModel object as JSON text
     * @return true in case of success, false in case of fail
     */
    public boolean saveCommerceModel(String fileName, AbsCommerceBaseModel commerceModel)
    {
        // The model writes its own JSON through getItemJsonString; a null model throws
        // NullPointerException here.
        return super.saveText(commerceModel.getItemJsonString(), fileName);
    }

}
