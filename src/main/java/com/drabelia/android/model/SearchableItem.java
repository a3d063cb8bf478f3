package com.drabelia.android.model;

/**
 * Something the job search can find.
 */
public interface SearchableItem {
    /**
     * The match for the term, or null when the item does not match.
     */
    SearchResult getSearchResult(String term);

    long getSearchId();

    String getSearchTitle();
}
