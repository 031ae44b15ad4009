package com.selnevo.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.lite.database.DbHelper;
import com.selnevo.lite.utils.StaticData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app as a fresh process would and reads what its screen shows. */
final class Screen {
    private Screen() {
    }

    /** A fresh process: the app's statics reset, the mode and the first-run flag set in the preferences. */
    static CustomActivity start(boolean online, boolean firstRun) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("appOnlineMode", online);
        if (!firstRun) {
            // Left unset on a first run, so the mode message shows.
            prefs.putBoolean("showswitchmodedialog", false);
        }
        // commit, not apply, so the values are written before the activity reads them.
        prefs.commit();
        return launch();
    }

    /** A new process of the app, with the preferences as they are. */
    static CustomActivity launch() {
        // Reset, with the database closed, so the next start behaves as in a new process.
        StaticData.isRunning = false;
        if (DbHelper.isOpen()) {
            DbHelper.close();
        }
        return restart(null);
    }

    /** Starts the activity, with the intent that the last one started when given. */
    static CustomActivity restart(Intent intent) {
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only tasks already due on the main looper; work on other threads needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds, failing the test.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep lets the app's background threads post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    static String text(CustomActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(CustomActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The page shown in the tab's container. */
    static View page(CustomActivity activity) {
        ViewGroup container = activity.findViewById(R.id.container);
        // The last child is the top page; earlier pages of the tab may stay below it.
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** The page's list, once it shows. */
    static ListView list(CustomActivity activity) {
        waitFor(() -> page(activity).findViewById(R.id.list).getVisibility() == View.VISIBLE);
        return page(activity).findViewById(R.id.list);
    }

    /** The rows that the list shows, without its header and footer. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Headers come first and footers last in the adapter, so both ends are cut.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /** Taps the list's row at the position. */
    static void tap(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Positions count headers, unlike the indexes of rows.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /** Taps the list's row at the position and waits for the next page. */
    static void tapRow(CustomActivity activity, ListView list, int position) {
        View before = page(activity);
        tap(list, position);
        // Waits for a different page; a tap that opens nothing times out.
        waitFor(() -> page(activity) != before);
    }

    /** The dialog on screen, or null. */
    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog stays the latest, so only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }
}
