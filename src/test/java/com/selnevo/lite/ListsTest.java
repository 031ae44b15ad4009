/*
 * Runs each test twice through ParameterizedRobolectricTestRunner, once offline and once online,
 * with the constructor starting a fresh app in that mode. The tests open letters, tabs, searches
 * and term pages through the Screen helper and compare the shown rows and texts with fixed
 * expected lists shared by both modes. Paging is driven by selecting the last row and reporting a
 * scroll that comes to rest. The cross-tab test depends on two taps landing before the search's
 * answer returns.
 */
package com.selnevo.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The lists and term pages, in offline mode from the bundled database and in online mode from the
 * term server stand-in: the same data gives the same screens.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListsTest {

    /**
     * The name pattern puts the mode in each test's display name; each Object[] is one constructor
     * argument.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "online={0}")
    public static Collection<Object[]> modes() {
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly started
     * activity.
     */
    private final CustomActivity activity;

    public ListsTest(boolean online) {
        // firstRun is false so the first-run mode message never shows over the lists.
        activity = Screen.start(online, false);
    }

    @Test
    public void aLetterListsItsTermsInTitleOrder() {
        ListView letters = Screen.list(activity);
        // Index 25 is the last of the 26 letter rows.
        assertEquals("Z", Screen.rows(letters).get(25));
        Screen.tapRow(activity, letters, 0);
        assertEquals("A", Screen.text(activity, R.id.lblHeader));
        assertEquals(Arrays.asList("Account Payable", "Account Receivable", "Accrual Accounting",
                "Amortization", "Asset", "Audit"), Screen.rows(Screen.list(activity)));
    }

    @Test
    public void mostPopularRanksTermsByPageViewsOfTheLast364Days() {
        Screen.click(activity, R.id.tab2);
        assertEquals(Arrays.asList("Profit", "Net Income", "Dividend", "Inflation", "Asset", "Mortgage"),
                Screen.rows(Screen.list(activity)));
    }

    @Test
    public void recentlyAddedListsTheNewestFirst() {
        Screen.click(activity, R.id.tab3);
        assertEquals(Arrays.asList("Cash Flow", "Expense", "Liability"),
                Screen.rows(Screen.list(activity)).subList(0, 3));
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageUntilAShortOne() {
        Screen.click(activity, R.id.tab3);
        ListView list = Screen.list(activity);
        // A full first page holds 30 rows, plus one footer row while more may follow.
        assertEquals(30, Screen.rows(list).size());
        assertEquals(1, list.getFooterViewsCount());

        // Selecting the last of the 30 rows puts the list at its end, so the scroll that follows
        // triggers the next load.
        list.setSelection(29);
        Screen.idle();
        scroll(list);
        // The footer goes away once a page comes back short; here the second page brings 10 rows
        // and paging stops.
        Screen.waitFor(() -> list.getFooterViewsCount() == 0);
        List<String> rows = Screen.rows(list);
        assertEquals(40, rows.size());
        // No title appears twice, so the second load added new rows rather than repeating the
        // first page.
        assertEquals(40, rows.stream().distinct().count());
    }

    @Test
    public void searchFindsTitlesWithTextBetweenTheWords() {
        search("net income");
        assertEquals("Search result for 'net income'", Screen.text(activity, R.id.lblHeader));
        // Net Taxable Income matches because the search allows other words between the typed ones.
        assertEquals(Arrays.asList("Net Income", "Net Taxable Income"), Screen.rows(Screen.list(activity)));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        search("no such term");
        assertEquals(0, Screen.rows(Screen.list(activity)).size());
        assertEquals(activity.getString(R.string.msg_no_term), Screen.dialogMessage());
    }

    @Test
    public void aSearchLeftForAnotherTabBeforeItsAnswerSaysNothing() throws InterruptedException {
        ((EditText) activity.findViewById(R.id.txtSearch)).setText("no such term");
        // Both taps land before the search's answer comes back.
        activity.findViewById(R.id.btnSearch).performClick();
        activity.findViewById(R.id.tab2).performClick();
        // The Popular list shows while the search started before it is still outstanding.
        assertEquals("Profit", Screen.rows(Screen.list(activity)).get(0));
        // Gives the search's answer time to arrive; once it does, the no-term dialog must not
        // appear.
        Thread.sleep(500);
        Screen.idle();
        assertNull(Screen.dialog());
    }

    @Test
    public void aTermPageShowsItsDescriptionAndRelatedTermsThatOpenTheirOwnPages() {
        search("dividend");
        Screen.tapRow(activity, Screen.list(activity), 0);
        assertEquals("Dividend", Screen.text(activity, R.id.lblHeader));
        ListView page = Screen.list(activity);
        assertEquals("A share of a company's profit paid out to its shareholders.", description());
        assertEquals(Arrays.asList("Profit", "Stock"), Screen.rows(page));

        // Row 1 of the related list is Profit.
        Screen.tapRow(activity, page, 1);
        assertEquals("Profit", Screen.text(activity, R.id.lblHeader));
        assertEquals("The money a business makes after its costs are paid.", description());

        // Back goes up one page in the tab, with no question.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screen.idle();
        assertNull(Screen.dialog());
        assertEquals("A share of a company's profit paid out to its shareholders.", description());
    }

    @Test
    public void aRowThatHoldsNoTermOpensNothing() {
        // The loading footer below a full page.
        Screen.click(activity, R.id.tab3);
        View shown = Screen.page(activity);
        // Position 30 is the footer, just after the 30 term rows.
        Screen.tap(Screen.list(activity), 30);
        assertSame(shown, Screen.page(activity));

        // The blank row of a term page with no related terms.
        search("credit score");
        Screen.tapRow(activity, Screen.list(activity), 0);
        shown = Screen.page(activity);
        Screen.tap(Screen.list(activity), 1);
        assertSame(shown, Screen.page(activity));
        assertEquals("Credit Score", Screen.text(activity, R.id.lblHeader));
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.txtSearch)).setText(keyword);
        Screen.click(activity, R.id.btnSearch);
    }

    private String description() {
        // Waits for the list first, so the description is read from a page that has finished
        // loading.
        Screen.list(activity);
        return ((TextView) Screen.page(activity).findViewById(R.id.lblDesc)).getText().toString().trim();
    }

    /** A touch scroll that comes to rest, as the list reports it. */
    private static void scroll(ListView list) {
        // A touch scroll followed by idle acts like a scroll that stops. reportScrollStateChange
        // is package-private in AbsListView, so it is called by reflection; it notifies the list's
        // scroll listener.
        for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                    ClassParameter.from(int.class, state));
        }
    }
}
