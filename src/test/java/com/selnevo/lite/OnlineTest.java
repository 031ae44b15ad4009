/*
 * Tests online mode when the network is gone, faked by clearing the active network on the shadow
 * ConnectivityManager. One test checks the startup question and both of its answers. The other
 * loads the Popular tab once so its answer is written under Const.WEB_DIR. It then cuts the
 * network, checks that the same rows come back from that file, and checks that an unfetched search
 * ends in the unexpected-error dialog.
 */
package com.selnevo.lite;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.selnevo.lite.utils.Const;
import com.selnevo.lite.utils.StaticData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Online mode without a connection: the offer to switch, and the answers kept in files. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private static void networkDown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.isOnline reports false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void withNoConnectionAtStartItOffersOfflineMode() {
        networkDown();
        CustomActivity activity = Screen.start(true, false);
        assertEquals(activity.getString(R.string.err_internet), Screen.dialogMessage());
        // No keeps online mode and leaves the activity running.
        Screen.answer(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertTrue(StaticData.isOnlineMode());

        // The question comes back on the next launch; yes finishes the activity, and the restart
        // shows offline mode with no question.
        activity = Screen.launch();
        Screen.answer(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        CustomActivity offline = Screen.restart(shadowOf(activity).getNextStartedActivity());
        assertEquals("Offline", Screen.text(offline, R.id.btnMode));
        assertNull(Screen.dialog());
    }

    @Test
    public void answersAreKeptInFilesAndReadBackWhenTheNetworkIsDown() {
        CustomActivity activity = Screen.start(true, false);
        Screen.click(activity, R.id.tab2);
        List<String> popular = Screen.rows(Screen.list(activity));
        // The file name is the request path with its query, URI-encoded so that it forms a single
        // name inside the folder.
        File cached = new File(Const.WEB_DIR, Uri.encode("popularTerms.php?word=null&page=1&count=30"));
        // The file may be written after the list shows, so the test waits for it to be non-empty.
        Screen.waitFor(() -> cached.length() > 0);

        networkDown();
        // Leaving the tab and coming back makes it load again, now with no network.
        Screen.click(activity, R.id.tab1);
        Screen.click(activity, R.id.tab2);
        assertEquals(popular, Screen.rows(Screen.list(activity)));

        // A list never fetched has nothing to fall back on.
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("yield");
        Screen.click(activity, R.id.btnSearch);
        Screen.list(activity);
        assertEquals(activity.getString(R.string.err_unexpect), Screen.dialogMessage());
    }
}
