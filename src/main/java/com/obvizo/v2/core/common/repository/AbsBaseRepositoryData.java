/*
 * Base for repositories that keep a list in LiveData, starting with an empty list. Subclasses
 * change that list in place through setDataOnIndex, which then posts it. resetRepository clears
 * the list, posts it, and then runs the subclass's own reset.
 */
package com.obvizo.v2.core.common.repository;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBaseRepositoryData {

    private String key;
    protected MutableLiveData data;

    public AbsBaseRepositoryData(String key) {
        this.key = key;
        data = new MutableLiveData(new ArrayList<>());
    }

    //UTIL
    private void updateLivedataWithNewData(List list) {
        // postValue notifies observers later on the main thread, while getListData already sees
        // in-place changes, because the same list object is edited.
        data.postValue(list);
    }

    //PUBLIC
    public List getListData(){
        return (List) data.getValue();
    }

    public AbsBaseRepositoryData resetRepository() {
        // Reset data and trigger update
        List repoData = (List) data.getValue();
        if (repoData != null) {
            repoData.clear();
            updateLivedataWithNewData(repoData);
        }

        resetRespositoryImpl();

        return this;
    }

    //IMPL
    protected abstract void resetRespositoryImpl();

    //PROTECTED
    @SuppressWarnings("unchecked")
    protected void setDataOnIndex(int index, Object newData) {
        List currentList = (List)data.getValue();
        if (currentList == null) {
            return;
        }
        // An index at or past the end appends. For example, with size 2 and index 5 the item is
        // added at position 2.
        if (currentList.size()> index) {
             currentList.set(index,newData);
        } else {
            currentList.add(newData);
        }
        updateLivedataWithNewData(currentList);
    }


}
