package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics, which no registry here serves: it logs what it is given
 * instead of sending crash reports.
 */
public class FirebaseCrashlytics
{
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return instance;
    }

    public void setCustomKey(String key, String value)
    {
        Log.i(TAG, key + " = " + value);
    }

    public void recordException(Throwable throwable)
    {
        Log.e(TAG, "recorded", throwable);
    }
}
