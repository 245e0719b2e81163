package com.zaldeza.accnew.webservices;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user's values (user_id, user_name, email, user_type, safetyHead, ...) in
 * SharedPreferences. A key never saved reads as "".
 */
public class ApiClient {

    private static final String PREFS_NAME = "app_prefs";

    public static String getDataFromKey(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void saveDataWithKeyAndValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }
}
