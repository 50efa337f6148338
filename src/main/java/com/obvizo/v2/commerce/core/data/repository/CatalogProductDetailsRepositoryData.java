package com.obvizo.v2.commerce.core.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductCombinations;
import com.obvizo.v2.core.data.commerce.models.GBProductOption;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantOption;
import com.obvizo.v2.core.data.commerce.models.GBVariantSelectedOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State for one product details screen: the product, the selected variant, its media, the option
 * dropdowns and the loading, availability and cart flags.
 */
public class CatalogProductDetailsRepositoryData extends AbsBaseRepositoryData
{
	private MutableLiveData<GBProduct> mProductDetails;
	private MutableLiveData<GBVariant> mVariantDetails;
	private MutableLiveData<List<DropdownOptionDisplay>> mDisplayedOptions;
	private MutableLiveData<Boolean> mOptionsChangePending;
	private MutableLiveData<GBVariant.GBMedia> mSelectedMedia;
	private MutableLiveData<Boolean> mIsLoading;
	private MutableLiveData<Boolean> mIsAddingToCart;
	private MutableLiveData<Boolean> mIsAvailable;
	private MutableLiveData<String> mFailedLoadingProduct;

	public CatalogProductDetailsRepositoryData(String repositoryKey)
	{
		super(repositoryKey);
		this.mVariantDetails = new MutableLiveData<>();
		this.mProductDetails = new MutableLiveData<>();
		this.mDisplayedOptions = new MutableLiveData<>();
		// Posted, so getValue() is null until delivery. selectVariant treats null and empty the
		// same.
		this.mDisplayedOptions.postValue(new ArrayList<DropdownOptionDisplay>());
		// The constructor value is set synchronously, unlike the posted defaults around it.
		this.mOptionsChangePending = new MutableLiveData<>(false);
		this.mIsLoading = new MutableLiveData<>();
        this.mIsLoading.postValue(false);
		this.mSelectedMedia = new MutableLiveData<>();
		this.mIsAvailable = new MutableLiveData<>();
		this.mIsAvailable.postValue(false);
		this.mIsAddingToCart = new MutableLiveData<>();
		this.mIsAddingToCart.postValue(false);
		this.mFailedLoadingProduct = new MutableLiveData<>();
	}

	/**
	 * Generate a map of every available value for each options depending of the optional selected values
	 *
	 * @param selectedVariant selected variant to generate the combinations from
	 * @return map associating options id's and their list of available values
	 */
	private Map<String, List<String>> getAvailableValuesForEachOptions(GBVariant selectedVariant)
	{
		// For a null variant or one without option values, every option lookup in the returned map
		// gives null.
		Map<String, List<String>> listAvailableOptionsValues = new HashMap<>();

		//No variant, return empty hashmap
		if (selectedVariant == null || selectedVariant.option_values.size() <= 0)
			return listAvailableOptionsValues;

		//We have a variant! Let's use these values to determine which options should be displayed for next custom selection
		return getAvailableValuesForEachOptionsBySelectedVariants(selectedVariant.product, selectedVariant.option_values);
	}

	/**
	 * Generate a map of every available options from product configuration and options selected in UI
	 *
	 * @param product product holding the options and combinations
	 * @param listSelectedOptions options currently selected
	 * @return map associating options id's and their list of available values
	 */
	private Map<String, List<String>> getAvailableValuesForEachOptionsBySelectedVariants(GBProduct product, List<GBVariantSelectedOption> listSelectedOptions)
	{
		// Order matters: each option's values are restricted by the options before it. Example:
		// with selection [Size=M, Color=Red], Size gets all of the product's sizes and Color gets
		// the Color value of each combination returned for [Size=M]. Product options missing from
		// the selection keep an empty list. An empty selection gives an empty map.
		List<String> listOptionsValues;

		Map<String, List<String>> listAvailableOptionsValues = new HashMap<>();

		String firstAvailableOptionId = null;

		for (int index = 0; index < listSelectedOptions.size(); index++)
		{
			//Retrieve current loop combination
			GBVariantSelectedOption selectedOption = listSelectedOptions.get(index);

			//For the first selected option, check all possible selected option
			if (index == 0)
			{
				//Retrieve the first option set as globally available
				firstAvailableOptionId = selectedOption.getOption().getId();

				//Set default available option values set for first Filter
				for (GBProductOption option : product.options)
				{
					if (!option.getId().equalsIgnoreCase(firstAvailableOptionId))
					{
						//Not our first combination!
						//As we do not want the value to be changed, and that we will show the default combination
						listAvailableOptionsValues.put(option.getId(), new ArrayList<String>());
					}
					else
					{
						//Retrieve this option values (and make sure to clone them)
						listOptionsValues = new ArrayList<>(product.mapOptions.get(firstAvailableOptionId).getValues());
						//Set this option values as the available values
						listAvailableOptionsValues.put(firstAvailableOptionId, listOptionsValues);
					}
				}
			}

			// The first option is skipped below because its full value list was already set.
			String currentComboOptionId = selectedOption.getOption().getId();

			//Not the first Filter, check these options value against other selected options.
			if (!currentComboOptionId.equalsIgnoreCase(firstAvailableOptionId))
			{
				listOptionsValues = new ArrayList<>();

				//Create a new arraylist of options
				List<GBVariantSelectedOption> listPastOptions = new ArrayList<>();

				//Retrieve past options from the beginning of the combination list to the current option
				for (GBVariantSelectedOption optionItem : listSelectedOptions)
				{
					//Add the option into the map unless we have found our current Filter
					if (optionItem.getOption().getId().equals(selectedOption.getOption().getId()))
						break;

					// Collection stops at the first entry with the current option's id, so only
					// earlier options filter it.
					listPastOptions.add(optionItem);
				}

				//Retrieve products that matches past options
				List<GBProductCombinations.GBProductCombination> listMatchingCombinations = product.combinations.getCombinationsForOptionsSelection(listPastOptions);

				// If no combinations come back, the option keeps the empty list set for index 0.
				if (listMatchingCombinations != null)
				{
					List<String> listOptionValuesAvailable = new ArrayList<>();

					//Loop through all matching combinations to retrieve every option values available
					for (GBProductCombinations.GBProductCombination GBProductCombination : listMatchingCombinations)
					{
						// This adds one entry per combination, without removing duplicates. A
						// combination lacking this option adds null.
						listOptionValuesAvailable.add(GBProductCombination.getOptionidToValueMap().get(selectedOption.getOption().getId()));
					}

					//Add this combination option id and its available values in the map
					listAvailableOptionsValues.put(selectedOption.getOption().getId(), listOptionValuesAvailable);
				}
			}
		}
		return listAvailableOptionsValues;
	}

	/**
	 * Retrieves DropdownOptionDisplay items from our live data, and export selected options
	 *
	 * @return list of selected combinations in the UI
	 */
	private List<GBVariantSelectedOption> getCurrentSelectedOptionsFromDropdown()
	{
		// This reads the delivered value, so selections still queued by setDisplayedOptions are
		// not seen yet.
		List<DropdownOptionDisplay> listDisplayedOptions = getDisplayedOptions().getValue();
		List<GBVariantSelectedOption> listSelectedOptions = new ArrayList<>();

		if (listDisplayedOptions != null && listDisplayedOptions.size() > 0)
		{
			for (DropdownOptionDisplay displayedOption : listDisplayedOptions)
				listSelectedOptions.add(displayedOption.exportToGBVariantSelectedOption());
		}
		return listSelectedOptions;
	}

	/**
	 * Generate a repository key unique to a product.
	 *
	 * @param productId id of the product
	 * @return repository key
	 */
	public static String getRepositoryKey(String productId)
	{
		// Example: "42" gives "productid:42".
		return "productid:" + productId;
	}

	/**
	 * Generate a DropdownOptionDisplay list based on GBProductOption from a GBVariant with appropriate values
	 *
	 * @param gbVariant variant to build the options from
	 * @return list of options to display
	 */
	public List<DropdownOptionDisplay> generateListOptionsDisplay(GBVariant gbVariant)
	{
		List<DropdownOptionDisplay> optionsDisplay = new ArrayList<>();

		Map<String, GBProductOption> productOptions = gbVariant.product.mapOptions;

		Map<String, List<String>> listAvailableCombinations = getAvailableValuesForEachOptions(gbVariant);

		DropdownOptionDisplay optionDisplay;

		String optionId;
		for (GBVariantSelectedOption selectedOption : gbVariant.option_values)
		{
			GBProductOption option = productOptions.get(selectedOption.getOption().getId());
			// Options unknown to the product are skipped, so the result can be shorter than
			// option_values.
			if (option == null)
				continue;

			optionId = selectedOption.getOption().getId();

			optionDisplay = new DropdownOptionDisplay(optionId);
			optionDisplay.setValues(option.getValues());

			optionDisplay.setAvailableValues(listAvailableCombinations.get(selectedOption.getOption().getId()));
			optionDisplay.setSelectedValue(selectedOption.getLabel());
			optionDisplay.setTitle(selectedOption.getOption().getName());
			optionsDisplay.add(optionDisplay);
		}

		return optionsDisplay;
	}

	/**
	 * Generate a DropdownOptionDisplay list with from data from a GBProduct
	 *
	 * @param product product to build the options from
	 * @return list of options to display
	 */
	public List<DropdownOptionDisplay> generateListOptionsDisplayFromProduct(GBProduct product)
	{
		// The options are rebuilt from the dropdowns currently delivered, not from the product's
		// own option list. If nothing is displayed, the result is empty.
		List<DropdownOptionDisplay> optionsDisplay = new ArrayList<>();

		if (product == null)
			return optionsDisplay;

		//Retrieve list
		List<GBVariantSelectedOption> listSelectedOption = getCurrentSelectedOptionsFromDropdown();

		Map<String, GBProductOption> listProductOptions = product.mapOptions;

		Map<String, List<String>> listAvailableCombinations = getAvailableValuesForEachOptionsBySelectedVariants(product, listSelectedOption);

		String optionId;

		DropdownOptionDisplay optionDisplay;
		for (GBVariantSelectedOption selectedOption : listSelectedOption)
		{
			GBProductOption option = listProductOptions.get(selectedOption.getOption().getId());

			optionId = selectedOption.getOption().getId();

			optionDisplay = new DropdownOptionDisplay(optionId);
			optionDisplay.setValues(option.getValues());
			optionDisplay.setAvailableValues(listAvailableCombinations.get(selectedOption.getOption().getId()));
			optionDisplay.setSelectedValue(selectedOption.getLabel());
			optionDisplay.setTitle(selectedOption.getOption().getName());
			optionsDisplay.add(optionDisplay);
		}

		return optionsDisplay;
	}

	public MutableLiveData<List<DropdownOptionDisplay>> getDisplayedOptions()
	{
		return mDisplayedOptions;
	}

	public MutableLiveData<String> getFailedLoadingProduct()
	{
		return this.mFailedLoadingProduct;
	}

	public MutableLiveData<Boolean> getIsAddingToCart()
	{
		return this.mIsAddingToCart;
	}

	public LiveData<Boolean> getIsAvailable()
	{
		return this.mIsAvailable;
	}

	public MutableLiveData<Boolean> getIsLoading()
	{
		return mIsLoading;
	}

	/**
	 * Boolean flag indicating whether a Filter option change is pending or not
	 *
	 * @return current State
	 */
	public MutableLiveData<Boolean> getOptionsChangePending()
	{
		return mOptionsChangePending;
	}

	public MutableLiveData<GBProduct> getProductDetails()
	{
		return this.mProductDetails;
	}

	public MutableLiveData<GBVariant.GBMedia> getSelectedMedia()
	{
		return this.mSelectedMedia;
	}

	public MutableLiveData<GBVariant> getVariantDetails()
	{
		return this.mVariantDetails;
	}

	public void initialize()
	{
		// setValue is synchronous and must be called on the main thread. A null list makes the
		// next selectVariant regenerate the dropdowns.
		mDisplayedOptions.setValue(null);
	}

	public void notifyFailedLoadingProductLoading(String error)
	{
		this.mFailedLoadingProduct.postValue(error);
	}

	@Override
	protected void resetRespositoryImpl()
	{
		// Resetting goes through the null-variant path, which marks the product unavailable and
		// publishes a null variant.
		selectVariant(null);
	}

	public void selectVariant(@Nullable GBVariant variant)
	{
		// Dropdowns are only generated when none are shown, so the user's current choices survive
		// later variant changes. Both checks read delivered values, which can lag behind pending
		// posts.
		if (variant != null)
		{
			//Update our product with the selected variant one
			mProductDetails.postValue(variant.product);

			//Update our selected media on the variant
			mSelectedMedia.postValue(variant.media);

			//Generate our display options if none are displayed yet
			if (mDisplayedOptions.getValue() == null || mDisplayedOptions.getValue().isEmpty())
				setDisplayedOptions(generateListOptionsDisplay(variant));

			//Flag our product as instock
			mIsAvailable.postValue(true);
		}
		else
		{
			//Generate our display options if none are displayed yet
			if (mDisplayedOptions.getValue() == null || mDisplayedOptions.getValue().isEmpty())
				setDisplayedOptions(generateListOptionsDisplayFromProduct(mProductDetails.getValue()));

			//Flag our product as stockout
			mIsAvailable.postValue(false);
		}

		//Force is loading to false
		mIsLoading.postValue(false);

		//Notify our livedata
		mVariantDetails.postValue(variant);
	}

	public void setDisplayedOptions(final List<DropdownOptionDisplay> displayedOptions)
	{
		// This always goes through the main Handler, even on the main thread. Unlike postValue,
		// which can drop values when several are posted before delivery, every value posted here
		// is applied in order.
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDisplayedOptions.setValue(displayedOptions);
			}
		});

	}

	public void setIsAddingToCartValue(boolean isAdding)
	{
		this.mIsAddingToCart.postValue(isAdding);
	}

	public void setOptionsChangePending(final boolean isChangingOption)
	{
		// Same Handler delivery as setDisplayedOptions, so each toggle reaches observers.
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mOptionsChangePending.setValue(isChangingOption);
			}
		});
	}

	/**
	 * Refresh available options values from a dropdown display received as a parameter.
	 * Only the options after the selected one are refreshed.
	 *
	 * @param displayedOptions list of currently displayed options
	 * @param optionId         id of the selected item in the dropdown
	 * @return the updated list of displayedOptions
	 */
	public List<DropdownOptionDisplay> updateListOptionsAvailableValues(@NonNull List<DropdownOptionDisplay> displayedOptions, @NonNull String optionId)
	{
		//Retrieve the list of selected combinations from our displayed list of DropdownOptionDisplay
		List<GBVariantSelectedOption> listSelectedOptions = getCurrentSelectedOptionsFromDropdown();

		//Retrieve the updated list of available options for each options
		Map<String, List<String>> listAvailableCombinations = getAvailableValuesForEachOptionsBySelectedVariants(getProductDetails().getValue(), listSelectedOptions);

		//Skip until we have reached the selected item in our options
		boolean enabled = false;
		for (DropdownOptionDisplay optionDisplay : displayedOptions)
		{
			//We have already found the selected item, we must now refreshed remaining options
			//that users have to choose
			if (enabled)
			{
				optionDisplay.setAvailableValues(listAvailableCombinations.get(optionDisplay.getId()));
			}
			else if (optionDisplay.getId().equalsIgnoreCase(optionId))
			{
				enabled = true;
			}
		}

		//Return the updated list
		return displayedOptions;
	}

	/**
	 * Dropdown model to encapsulate values available for each options
	 */
	public static class DropdownOptionDisplay
	{
		/**
		 * Values come from the product option. availableValues are the ones still reachable given
		 * the earlier selections.
		 */
		private List<String> availableValues;
		private String id;
		private String selectedValue;
		private String title;
		private List<String> values;

		/**
		 * Default constructor
		 *
		 * @param id id of the combination
		 */
		public DropdownOptionDisplay(String id)
		{
			this.id = id;
		}

		/**
		 * Export current values to a GBVariantSelectedOption variant
		 *
		 * @return GBVariantSelectedOption representing this DropdownOptionDisplay
		 */
		public GBVariantSelectedOption exportToGBVariantSelectedOption()
		{
			GBVariantSelectedOption option = new GBVariantSelectedOption();
			option.setLabel(getSelectedValue());
			GBVariantOption variantOption = new GBVariantOption();
			variantOption.setName(getTitle());
			// Position is looked up in the raw values field, so a selected value missing from it
			// gets -1.
			variantOption.setPosition(values.indexOf(selectedValue));
			variantOption.setId(this.id);
			option.setOption(variantOption);

			return option;
		}

		/**
		 * If the selected value is missing, a copy with it appended at the end is returned, and
		 * the stored list stays unchanged.
		 */
		public List<String> getAvailableValues()
		{
			//make sure that the selected value is contained in our array
			if (!availableValues.contains(selectedValue))
			{
				List<String> copy = new ArrayList<>();
				copy.addAll(availableValues);
				copy.add(selectedValue);
				return copy;
			}

			return availableValues;
		}

		public String getId()
		{
			return id;
		}

		/**
		 * Retrieve the index of the selected value in all values.
		 * If the selected value is not available (outOfStock), we return the index of the first available value
		 *
		 * @return index of the selected value, 0 by default
		 */
		public int getSelectedIndex()
		{
			// Example: values [S, M, L] with "m" selected give 1, since matching ignores case.
			// Returns 0 when nothing matches or the selected value is invalid.
			int index = 0;
			String selectedValue = getSelectedValue();

			if (getAvailableValues() != null && !getAvailableValues().isEmpty() && Utils.isStringValid(selectedValue))
			{
				//Default to first selected value if our selected value is not available in our Filter anymore
				if (!getAvailableValues().contains(selectedValue))
					selectedValue = getAvailableValues().get(0);

				//Loop through all available values to determine the "real index" in all values available
				for (int i = 0; i < getValues().size(); i++)
				{
					if (getValues().get(i).equalsIgnoreCase(selectedValue))
					{
						index = i;
						break;
					}
				}
			}

			return index;
		}

		public String getSelectedValue()
		{
			return selectedValue;
		}

		public String getTitle()
		{
			return title;
		}

		/**
		 * Only the first character is uppercased, so "color" gives "Color". An invalid title gives
		 * "".
		 */
		public String getTitleToUppercase()
		{
			StringBuilder sb = new StringBuilder();

			if (Utils.isStringValid(title))
			{
				sb.append(title.substring(0, 1).toUpperCase());
				if (title.length() > 1)
					sb.append(title.substring(1));
			}

			return sb.toString();

		}

		public List<String> getValues()
		{
			// Same as getAvailableValues: a missing selected value is appended to a copy.
			if (!values.contains(selectedValue))
			{
				List<String> copy = new ArrayList<>();
				copy.addAll(values);
				copy.add(selectedValue);
				return copy;
			}

			return values;
		}

		public void setAvailableValues(List<String> availableValues)
		{
			this.availableValues = availableValues;
		}

		public void setSelectedValue(String value)
		{
			selectedValue = value;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setValues(List<String> values)
		{
			this.values = values;
		}
	}
}
