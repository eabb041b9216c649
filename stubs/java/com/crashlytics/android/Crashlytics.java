/* Stand-in for Crashlytics, a crash-report service that can't be had here: it only logs the keys. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + "=" + value);
    }
}
