package com.obvizo.v2.core.data.content;

import java.util.List;
import java.util.Map;

/**
 * Callbacks of the content loads of DataManager.
 */
public interface IDataManager {

    /**
     * One page of the push history.
     */
    class PushsContainer {
        public boolean isLoadMore;
        /** The next page to ask, -1 when there is none. */
        public int nextPage;
        public List pushs;

        public PushsContainer(boolean isLoadMore, int nextPage, List pushs) {
            this.isLoadMore = isLoadMore;
            this.nextPage = nextPage;
            this.pushs = pushs;
        }
    }

    interface PushsListener {
        void pushsRetrieved(PushsContainer container);

        void pushsNotRetrieved();
    }

    interface PushSettingsCallback {
        void onError(String message);

        /**
         * @param settings section key to its List of GBPushSetting
         */
        void onSettingsLoaded(Map settings);

        void onSucess();
    }
}
