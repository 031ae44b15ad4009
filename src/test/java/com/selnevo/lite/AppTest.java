/*
 * Robolectric tests of the main screen, driven through the Screen helper, which resets the app's
 * statics and preferences so each start acts like a fresh process. Each test starts the activity
 * with a chosen mode and first-run flag, clicks views or sends keys, and runs the main looper. It
 * then checks the header text, tab states, list rows and the latest dialog. The exit test installs
 * a SecurityManager to catch System.exit, and the rotation test uses an ActivityController to
 * compare a configuration change with a full recreate.
 */
package com.selnevo.lite;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.Arrays;

/** The app's frame: start, tabs, search box, mode button, back, about and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startOpensTheAtoZTabAndShowsTheModeMessageOnTheFirstRunOnly() {
        // Online mode on a first run, the only case where the mode message is expected.
        CustomActivity activity = Screen.start(true, true);
        assertEquals("Term Dictionary", Screen.text(activity, R.id.lblHeader));
        assertEquals("Online", Screen.text(activity, R.id.btnMode));
        assertEquals(Arrays.asList("A-Z", "Popular", "Recent", "About"), Arrays.asList(
                Screen.text(activity, R.id.tab1), Screen.text(activity, R.id.tab2),
                Screen.text(activity, R.id.tab3), Screen.text(activity, R.id.tab4)));
        // The selected tab is disabled; that is how it stands apart from the others.
        assertFalse(activity.findViewById(R.id.tab1).isEnabled());
        // One row for each letter A to Z.
        assertEquals(26, Screen.rows(Screen.list(activity)).size());
        assertEquals(activity.getString(R.string.mode_msg), Screen.dialogMessage());

        // Dismissed, it checks the connection, which is up: no more questions.
        Screen.answer(BUTTON_POSITIVE);
        assertNull(Screen.dialog());

        // The preferences carry over to this new process, and no dialog shows on the second run.
        Screen.launch();
        assertNull(Screen.dialog());
    }

    @Test
    public void aTabShowsItsRootPageClearsTheSearchBoxAndStandsApartWhileSelected() {
        // Text is typed before the tab click so the test can check that switching tabs empties the
        // box.
        CustomActivity activity = Screen.start(false, false);
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("bond");

        Screen.click(activity, R.id.tab3);
        // Waits until the Recent list is visible, so the tab's page has finished loading before
        // its header is read.
        Screen.list(activity);
        assertEquals("", Screen.text(activity, R.id.txtSearch));
        assertEquals("Recently added", Screen.text(activity, R.id.lblHeader));
        assertFalse(activity.findViewById(R.id.tab3).isEnabled());
        assertTrue(activity.findViewById(R.id.tab1).isEnabled());

        Screen.click(activity, R.id.tab1);
        assertEquals("Term Dictionary", Screen.text(activity, R.id.lblHeader));
        assertTrue(activity.findViewById(R.id.tab3).isEnabled());
    }

    @Test
    public void anEmptySearchDoesNothing() {
        CustomActivity activity = Screen.start(false, false);
        // The page view is kept so assertSame can prove that a blank search pushed no new page
        // into the container.
        View page = Screen.page(activity);
        Screen.click(activity, R.id.btnSearch);
        assertSame(page, Screen.page(activity));
        assertEquals("Term Dictionary", Screen.text(activity, R.id.lblHeader));
    }

    @Test
    public void aboutShowsTheAboutText() {
        CustomActivity activity = Screen.start(false, false);
        Screen.click(activity, R.id.tab4);
        assertEquals("About", Screen.text(activity, R.id.lblHeader));
        assertTrue(((TextView) Screen.page(activity).findViewById(R.id.lbl)).getText().toString()
                .startsWith("Term Dictionary\n\nLook up terms by letter"));
    }

    @Test
    public void theModeButtonTogglesTheModeAndKeepsItAcrossRuns() {
        // firstRun is false, so no mode message gets in the way of the click.
        CustomActivity activity = Screen.start(true, false);
        Screen.click(activity, R.id.btnMode);
        // Switching mode finishes the activity; the test restarts it with the intent it started,
        // as the system would.
        assertTrue(activity.isFinishing());
        CustomActivity offline = Screen.restart(shadowOf(activity).getNextStartedActivity());
        assertEquals("Offline", Screen.text(offline, R.id.btnMode));
        // The drawable's resource id shows which icon the button was given.
        assertEquals(R.drawable.offline,
                shadowOf(offline.findViewById(R.id.btnMode).getBackground()).getCreatedFromResId());

        // launch() resets the statics, so Offline here can only come from the stored preference.
        CustomActivity later = Screen.launch();
        assertEquals("Offline", Screen.text(later, R.id.btnMode));
        Screen.click(later, R.id.btnMode);
        assertEquals("Online", Screen.text(Screen.restart(shadowOf(later).getNextStartedActivity()), R.id.btnMode));
    }

    @Test
    public void backAtATabsRootAsksBeforeExitingAndYesClosesTheApp() {
        CustomActivity activity = Screen.start(false, false);
        // A key-down event alone is enough to raise the exit question at a tab's root page.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.msg_exit), Screen.dialogMessage());
        // No only closes the dialog, so the activity keeps running.
        Screen.answer(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        // Closing ends the process; the exit is caught here so the test run goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch below can check that it was 0.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Screen.answer(BUTTON_POSITIVE);
            // Reached only if answering yes returns without calling exit.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity was already finishing when exit was called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheDeviceKeepsThePageAndARecreatedScreenShowsOnePage() {
        // Called only for its reset of statics and preferences; the activity under test is built
        // separately by the controller so its lifecycle can be driven directly.
        Screen.start(false, false);
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
        Screen.click(controller.get(), R.id.tab3);
        View page = Screen.page(controller.get());
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the turn, the same page view and the Recent header must still be there.
        controller.configurationChange(turned);
        Screen.idle();
        assertSame(page, Screen.page(controller.get()));
        assertEquals("Recently added", Screen.text(controller.get(), R.id.lblHeader));

        // recreate() destroys and rebuilds the activity; the container must then hold a single
        // page, and the header is back to the app name.
        controller.recreate();
        Screen.idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
        assertEquals("Term Dictionary", Screen.text(controller.get(), R.id.lblHeader));
    }

    @Test
    public void theAdBannerIsPlacedAndAskedToLoad() {
        CustomActivity activity = Screen.start(false, false);
        // The banner is placed as the first child of the adView layout.
        View banner = ((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        // The placeholder text appears only after loadAd runs, so this proves the load was
        // requested.
        assertEquals("Ad", ((AdView) banner).getText().toString());
    }
}
