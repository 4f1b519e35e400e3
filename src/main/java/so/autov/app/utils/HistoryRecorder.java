/*
 * Appends each visited url plus a newline to one string under the urls key of the history
 * preferences; getInstance builds a new recorder on each call, all sharing that file.
 */
package so.autov.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the visited urls, one a line, in SharedPreferences
 */
public class HistoryRecorder {

    private SharedPreferences preferences;

    private HistoryRecorder(Context context) {
        preferences = context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    public static HistoryRecorder getInstance(Context context) {
        return new HistoryRecorder(context);
    }

    public void addUrl(String url) {
        preferences.edit().putString("urls", preferences.getString("urls", "") + url + "\n").apply();
    }
}
