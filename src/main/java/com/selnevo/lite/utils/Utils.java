/*
 * Shared helpers for the screens: three dialog builders that all title the box with the app's
 * name, a connectivity check and a keyboard hider. isOnline reads the static application context,
 * so that context must be set before the first call; the other helpers work on the activity passed
 * in.
 */
package com.selnevo.lite.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import com.selnevo.lite.R;

public class Utils {

    public static void showDialog(Activity activity, String message) {
        // Passes a null listener, so OK only closes the box.
        showDialog(activity, message, null);
    }

    /**
     * A message with one OK button; onOk, when given, runs as it is dismissed.
     */
    public static void showDialog(Activity activity, String message,
                                  DialogInterface.OnClickListener onOk) {
        // show() builds and displays the dialog in one step, and the dialog is not returned, so
        // callers cannot dismiss it themselves.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }

    /**
     * A question; onYes runs for the yes button, the no button only dismisses.
     */
    public static void showDialog(Activity activity, String message, String yesText,
                                  String noText, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(yesText, onYes)
                .setNegativeButton(noText, null)
                .show();
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) StaticData.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token belongs to the whole window, so the keyboard closes whichever
        // field has focus; flag 0 asks for no special handling.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
