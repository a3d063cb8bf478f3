package com.drabelia.android.model;

/**
 * One search hit: the item found, a text snippet showing the match, and a rank (lower ranks are
 * better matches).
 */
public class SearchResult {
    private final SearchableItem item;
    private final String snippet;
    private final int rank;

    public SearchResult(SearchableItem item, String snippet, int rank) {
        this.item = item;
        this.snippet = snippet;
        this.rank = rank;
    }

    public SearchableItem getItem() {
        return item;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public String toString() {
        return snippet;
    }
}
