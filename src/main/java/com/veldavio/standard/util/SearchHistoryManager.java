/*
 * Static pass-throughs: each method calls the matching SearchHistory method and adds nothing, so
 * ordering, limits and duplicates are left entirely to SearchHistory.
 */
package com.veldavio.standard.util;

import java.util.List;

/**
 * The recent search keywords under the names the search screens call; SearchHistory keeps them.
 */
public class SearchHistoryManager {
    public static List<String> getHistory() {
        return SearchHistory.getSearchHistory();
    }

    public static void addHistory(String keyword) {
        SearchHistory.addSearchHistory(keyword);
    }

    public static void removeHistory(String keyword) {
        SearchHistory.removeSearchHistory(keyword);
    }

    public static void clearHistory() {
        SearchHistory.clearSearchHistory();
    }
}
