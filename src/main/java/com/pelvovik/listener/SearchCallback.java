/*
 * Triggers a search and reports a count through getSearchCount.
 */
package com.pelvovik.listener;

public interface SearchCallback {
    void onSearch();

    int getSearchCount();
}
