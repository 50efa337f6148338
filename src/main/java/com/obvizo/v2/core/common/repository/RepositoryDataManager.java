package com.obvizo.v2.core.common.repository;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app repositories: keeps the repository data objects (lists with their LiveData)
 * by key, so a screen coming back finds the data already loaded.
 */
public abstract class RepositoryDataManager {

    private final Map<String, AbsBaseRepositoryData> mRepositories = new HashMap<>();

    public synchronized AbsBaseRepositoryData getRepositoryData(String key) {
        return mRepositories.get(key);
    }

    protected synchronized void setRepositoryData(String key, AbsBaseRepositoryData repositoryData) {
        mRepositories.put(key, repositoryData);
    }
}
