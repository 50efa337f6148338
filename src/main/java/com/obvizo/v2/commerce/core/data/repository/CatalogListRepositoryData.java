/*
 * Keeps paged catalog variants for the UI: each loaded page goes to setDataOnIndex under its page
 * number, and an observer on the base data flattens all pages into the single list that
 * getVariants exposes. Callers add pages through addLoadedVariants, which can reset first, and
 * track paging with currentPage and hasMorePages, while loading, total and option-value state is
 * published as LiveData.
 */
package com.obvizo.v2.commerce.core.data.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogListRepositoryData extends AbsBaseRepositoryData
{
	private MutableLiveData<List<GBVariant>> variantsList;
	private MutableLiveData<Integer> totalVariants;
	private MutableLiveData catalogFilters;
	private MutableLiveData<Boolean> isLoading;
	private MutableLiveData<Map> mapAvailableOptionValues;
	private int currentPage;
	private boolean hasMorePages;

	public CatalogListRepositoryData(String repositoryKey)
	{
		super(repositoryKey);
		resetRespositoryImpl();
		this.hasMorePages = true;
		this.isLoading = new MutableLiveData<>();
		this.isLoading.setValue(false);
		this.variantsList = new MutableLiveData<>();
		this.totalVariants = new MutableLiveData<>();
		this.catalogFilters = new MutableLiveData<>();
		this.mapAvailableOptionValues = new MutableLiveData<>();
		this.mapAvailableOptionValues.postValue(new HashMap<>());
		totalVariants.setValue(0);

		// observeForever has no lifecycle owner, so this observer stays attached for the
		// repository's lifetime; the changed value is ignored and every stored page is rebuilt,
		// e.g. pages [a,b], null, [c] give [a,b,c].
		data.observeForever(new Observer<List<GBVariant>>()
		{
			@Override
			public void onChanged(List<GBVariant> gbVariants)
			{
				List<GBVariant> list = new ArrayList<>();

				for (List<GBVariant> gbVariants2 : (List<List<GBVariant>>) getListData())
				{
					if (gbVariants2 != null)
						list.addAll(gbVariants2);
				}

				// postValue lets this run off the main thread, but observers see the new list only
				// later on the main thread.
				variantsList.postValue(list);
			}
		});
	}

	/**
	 * Adds the variants of a page, optionally resetting the repository first
	 *
	 * @param listVariants variants loaded for the page
	 * @param page page index
	 * @param reset whether the repository is reset before adding
	 */
	public void addLoadedVariants(List<GBVariant> listVariants, int page, boolean reset)
	{
		if(reset)
			resetRepository();

		// The page number is recorded before the data is stored, so observers triggered by the
		// store already see the new currentPage.
		setCurrentPage(page);
		setDataOnIndex(page, listVariants);
	}

	public MutableLiveData getCatalogFilters()
	{
		return catalogFilters;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public LiveData<Boolean> getIsLoading()
	{
		return isLoading;
	}

	public MutableLiveData<Map> getMapAvailableOptionValues()
	{
		return mapAvailableOptionValues;
	}

	public GBVariant getVariantDetailsById(String variantId)
	{
		if (Utils.isStringValid(variantId))
		{
			// The flattened list is posted asynchronously, so a page added just before this call
			// may not be searched yet.
			List<GBVariant> list = getVariants().getValue();
			if (list != null)
			{
				for (GBVariant variant : list)
				{
					// The id match ignores case and the first match wins; an invalid id or no
					// match gives null.
					if (variant.getId().equalsIgnoreCase(variantId))
						return variant;
				}
			}
		}

		return null;
	}

	public LiveData<List<GBVariant>> getVariants()
	{
		return variantsList;
	}

	public boolean hasMorePages()
	{
		return hasMorePages;
	}

	public void postOptionValues(Map map)
	{
		this.mapAvailableOptionValues.postValue(map);
	}

	@Override
	protected void resetRespositoryImpl()
	{
		this.currentPage = 0;
	}

	public void setCurrentPage(int page)
	{
		currentPage = page;
	}

	public void setHasMorePages(boolean hasMore)
	{
		this.hasMorePages = hasMore;
	}

	public void setIsLoading(boolean isLoading)
	{
		// LiveData.setValue must run on the main thread, so the update is queued there and applies
		// after this call returns.
		GBApplication.getForegroundActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CatalogListRepositoryData.this.isLoading.setValue(isLoading);
			}
		});

	}

	public void setTotalVariants(int totalVariants)
	{
		this.totalVariants.postValue(totalVariants);
	}
}
