// Stand-in for the maker's list library com.obvizo.recyclerindicator (not served): GBListIndicator.
package com.obvizo.recyclerindicator;

/**
 * One row of a GB list: it carries the data object the row shows.
 *
 * @param <T> type of the data object
 */
public interface GBListIndicator<T> {

    T getObjectData();
}
