/*
 * Keeps recent search keywords as a JSON list of strings under one DataCache key, with the newest
 * keyword last and no repeat added by addSearchHistory. Each change reads the whole list, edits it
 * and writes all of it back. Also stores a first-launch flag and checks whether this app's process
 * is in the foreground.
 */
package com.veldavio.standard.util;

import android.app.ActivityManager;
import android.content.Context;

import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.FoodStandardApplication;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private static final String HISTORY_KEY = "lastestSearch";
    private static Context appContext = FoodStandardApplication.getInstance().getApplicationContext();

    /**
     * An absent key hands the empty-string default to JsonUtil.parseList, so the result for that
     * case is whatever it returns.
     */
    public static List<String> getSearchHistory() {
        String historyJson = DataCache.getInstance().getString(HISTORY_KEY, "");
        return JsonUtil.parseList(historyJson, String.class);
    }

    public static void addSearchHistory(String keyword) {
        String historyJson = DataCache.getInstance().getString(HISTORY_KEY, "");
        List<String> history = JsonUtil.parseList(historyJson, String.class);

        // Covers both a null parse result and an empty list, so the add below always has a list to
        // work on.
        if (CollectionUtils.isEmpty(history)) {
            history = new ArrayList<>();
        }

        // 如果关键词已存在，先删除以确保它位于末尾
        if (history.contains(keyword)) {
            // Moves an existing keyword to the end; with ["a","b","c"], adding "a" gives
            // ["b","c","a"].
            history.remove(keyword);
        }

        history.add(keyword);
        // The whole list is serialized back, replacing the previous value.
        DataCache.getInstance().putString(HISTORY_KEY, JsonUtil.toJson(history));
    }


    public static void removeSearchHistory(String keyword) {
        List<String> history = getSearchHistory();
        // Removes only the first matching entry; an absent keyword leaves the list as it was, and
        // it is still written back.
        history.remove(keyword);
        DataCache.getInstance().putString(HISTORY_KEY, JsonUtil.toJson(history));
    }

    public static void clearSearchHistory() {
        // Removes the key itself rather than storing an empty list.
        DataCache.getInstance().remove(HISTORY_KEY);
    }

    public static boolean isFirstLaunch() {
        // Reads true until setFirstLaunch(false) has stored a value.
        return DataCache.getInstance().getBoolean("isFirstIntoVersion", true);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        DataCache.getInstance().putBoolean("isFirstIntoVersion", firstLaunch);
    }

    public static boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) FoodStandardApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = FoodStandardApplication.getInstance().getApplicationContext().getPackageName();

        // A null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only when a process named after this package reports IMPORTANCE_FOREGROUND.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
