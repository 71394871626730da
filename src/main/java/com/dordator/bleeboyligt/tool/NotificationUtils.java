package com.dordator.bleeboyligt.tool;

import android.app.Activity;
import android.app.AlertDialog;

public class NotificationUtils {

    /**
     * Shows the message in a dialog with a single OK button that closes it.
     */
    public static void showInfoDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
