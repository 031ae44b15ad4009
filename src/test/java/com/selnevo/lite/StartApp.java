/*
 * Launches the app the way the launcher would and prints a text dump of its first screen, with no
 * assertions. It gets the launch intent from the package manager, loads that activity class by
 * name, and runs it through setup and the main looper. It then walks the view tree depth first.
 * print lists visible text views only, marks disabled ones and falls back to the hint for empty
 * ones; a dialog that is still showing is printed last.
 */
package com.selnevo.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part, not a test: starts the manifest's launcher activity as Android does and prints
 * what the first screen shows. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs posted work, so lists and dialogs queued during start-up are in place before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getMessage());
        }
    }

    private static void print(View view) {
        // A hidden view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ListView is tested before ViewGroup because it is one; its rows are built fresh from the
        // adapter rather than taken from its attached children.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses; with no hint set, string
            // concatenation prints it as (null).
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("[" + view.getClass().getSimpleName() + (view.isEnabled() ? "" : ", disabled")
                    + "] " + shown);
        }
    }
}
