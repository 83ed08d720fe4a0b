/*
 * Static UI helpers: showAlert opens a titled message dialog whose OK button only closes it, and
 * recordException passes a throwable to the shared FirebaseCrashlytics instance.
 */
package com.jalvabex.callmeplease;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UIHelper
{
    public static void showAlert(Activity activity, String title, String message)
    {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void recordException(Throwable throwable)
    {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
