/*
 * Turns JSON objects and arrays into commerce model instances chosen by a requested class.
 * jsonToListObject walks an array and calls jsonToObject for each entry, keeping only non-null
 * results. jsonToObject picks a constructor, or for Reward a parsing function, by matching the
 * class name. No state is shared between calls, so either method can be called on its own.
 */
package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheCorrespondency;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceVariantsStoreCache;
import com.obvizo.v2.commerce.core.data.requests.data.Reward;
import com.obvizo.v2.commerce.core.data.requests.data.RewardKt;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBAddress;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoPoint;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPriceFormat;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductOption;
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.users.data.GBCustomerSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CommerceModelsFactory {
	
	private static final String TAG = CommerceModelsFactory.class.getSimpleName();
	
	/**
	 * An element that is not a JSON object, or a class with no branch in jsonToObject, gives null
	 * and is dropped. For example, a three-entry array whose middle entry is a string returns a
	 * two-item list. A null array returns an empty list.
	 */
	public static List jsonToListObject(JSONArray jsonArray, Class classType) {
		List resultList = new ArrayList();
		AbsCommerceBaseModel resultObject;
		
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				resultObject = jsonToObject(jsonArray.optJSONObject(i), classType);
				if (resultObject != null) {
					// The cast keeps every element an instance of classType, so callers can treat
					// the raw list as that type.
					resultList.add(classType.cast(resultObject));
				}
			}
		}
		
		return resultList;
	}
	
	/**
	 * Returns null, after logging, when classType has no matching branch. jsonObject is passed on
	 * to the model unchecked, so a null object reaches the chosen constructor.
	 */
	public static AbsCommerceBaseModel jsonToObject(JSONObject jsonObject, Class classType) {
		
		AbsCommerceBaseModel result = null;
		
		// Names are compared exactly, so a subclass of a listed model matches no branch and gives
		// null.
		if (classType.getName().equals(GBAddress.class.getName())) {
			result = new GBAddress(jsonObject);
		}
		else if (classType.getName().equals(GBCommerceBaseInfos.class.getName())) {
			result = new GBCommerceBaseInfos(jsonObject);
		}
		else if (classType.getName().equals(GBMedia.class.getName())) {
			result = new GBMedia(jsonObject);
		}
		else if (classType.getName().equals(GBPriceFormat.class.getName())) {
			result = new GBPriceFormat(jsonObject);
		}
		else if (classType.getName().equals(GBProduct.class.getName())) {
			result = new GBProduct(jsonObject);
		}
		else if (classType.getName().equals(GBVariant.class.getName())) {
			result = new GBVariant(jsonObject);
		}
		else if (classType.getName().equals(GBProductOption.class.getName())) {
			result = new GBProductOption(jsonObject);
		}
		else if (classType.getName().equals(GBVariantSimilar.class.getName())) {
			result = new GBVariantSimilar(jsonObject);
		}
		else if (classType.getName().equals(GBBag.class.getName())) {
			result = new GBBag(jsonObject);
		}
		else if (classType.getName().equals(GBBagVariant.class.getName())) {
			result = new GBBagVariant(jsonObject);
		}
		else if (classType.getName().equals(GBOrder.class.getName())) {
			result = new GBOrder(jsonObject);
		}
		else if (classType.getName().equals(GBPaymentResponse.class.getName())) {
			result = new GBPaymentResponse(jsonObject);
		}
		else if (classType.getName().equals(CommerceVariantsStoreCache.class.getName())) {
			result = new CommerceVariantsStoreCache(jsonObject);
		}
		else if (classType.getName().equals(CommerceCatalogCacheCorrespondency.class.getName())) {
			result = new CommerceCatalogCacheCorrespondency(jsonObject);
		}
		else if (classType.getName().equals(GBGeoPoint.class.getName())) {
			result = new GBGeoPoint(jsonObject);
		}
		else if (classType.getName().equals(GBCustomerSource.class.getName())) {
			result = new GBCustomerSource(jsonObject);
		}
		else if (classType.getName().equals(GBStripePaymentIntent.class.getName())) {
			result = new GBStripePaymentIntent(jsonObject);
		}
		else if (classType.getName().equals(Reward.class.getName())) {
			// Reward is the only type built through a factory function instead of its own
			// constructor.
			result = RewardKt.rewardFromJson(jsonObject);
		}
		else {
			// Falling through here leaves result null, so the caller gets null rather than an
			// exception.
			GBLog.e(TAG, "The classType " + classType.getName() + " can't be created because miss its declaration.");
		}
		
		// A null result passes through the cast unchanged. A non-null object that is not an
		// instance of classType throws ClassCastException.
		return (AbsCommerceBaseModel) classType.cast(result);
	}

}
