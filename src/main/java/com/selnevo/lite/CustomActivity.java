/*
 * Runs a four-tab screen in which each tab keeps its own list of fragments as a back stack, and
 * only the top fragment of the selected tab is shown in R.id.container. Tab clicks go through
 * setCurrentTab, which takes down the visible fragment, clears every stack and pushes a fresh root
 * for the chosen tab. A search pushes a TermList onto the current tab through addFragment, and the
 * back key pops through onBack. The stacks are static, so they are shared by every instance and
 * cleared in onCreate. StaticData must be initialised before the mode button and the preference
 * check use it.
 */
package com.selnevo.lite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevo.lite.fragments.About;
import com.selnevo.lite.fragments.AtoZ;
import com.selnevo.lite.fragments.TermList;
import com.selnevo.lite.utils.StaticData;
import com.selnevo.lite.utils.TouchEffect;
import com.selnevo.lite.utils.Utils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class CustomActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * One stack per tab: the last element is the fragment shown in the container, and the earlier
	 * ones are what back returns to; being static they outlive an activity instance.
	 */
	private static final ArrayList<Fragment> STACK_TAB1 = new ArrayList<Fragment>();
	private static final ArrayList<Fragment> STACK_TAB2 = new ArrayList<Fragment>();
	private static final ArrayList<Fragment> STACK_TAB3 = new ArrayList<Fragment>();
	private static final ArrayList<Fragment> STACK_TAB4 = new ArrayList<Fragment>();

	private TextView lblTitle;
	private EditText txtSearch;

	/**
	 * The selected tab button, kept disabled while selected; it stays null until onCreate's first
	 * setCurrentTab call, which runs before anything else reads it.
	 */
	public View currentTab;

	public static final TouchEffect TOUCH = new TouchEffect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stacks start afresh below, so no saved fragment is restored over them.
		super.onCreate(null);
		setContentView(R.layout.tab_container);

		// Must run before isOnlineMode and pref are used below.
		StaticData.init(this);

		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		findViewById(R.id.tab3).setOnClickListener(this);
		findViewById(R.id.tab4).setOnClickListener(this);

		// reset stacks
		STACK_TAB1.clear();
		STACK_TAB2.clear();
		STACK_TAB3.clear();
		STACK_TAB4.clear();

		// set touch event
		View btnSearch = findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnSearch.setOnTouchListener(TOUCH);

		Button btnMode = (Button) findViewById(R.id.btnMode);
		btnMode.setOnClickListener(this);
		btnMode.setOnTouchListener(TOUCH);

		// Only the offline case changes the button; in online mode it keeps the text and
		// background from the layout.
		if (!StaticData.isOnlineMode()) {
			btnMode.setText(R.string.offline);
			btnMode.setBackgroundResource(R.drawable.offline);
		}

		lblTitle = (TextView) findViewById(R.id.lblHeader);
		txtSearch = (EditText) findViewById(R.id.txtSearch);

		// select the first tab
		setCurrentTab(R.id.tab1);

		// add ad mob
		addAdMob(this);

		// Only the presence of the key is tested, so the stored false value does not matter; on
		// first launch checkMode waits for the dialog button, and on later launches it runs at
		// once.
		if (!StaticData.pref.contains("showswitchmodedialog")) {
			Utils.showDialog(this,
					getString(R.string.mode_msg),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkMode();
						}
					});
			StaticData.pref.edit()
					.putBoolean("showswitchmodedialog", false).commit();

		} else {
			checkMode();
		}
	}

	/**
	 * Prompts only when online mode is selected and there is no connection; answering yes switches
	 * to offline, and offline mode never prompts.
	 */
	private void checkMode() {
		if (StaticData.isOnlineMode()) {
			if (!Utils.isOnline()) {
				Utils.showDialog(this,
						getString(R.string.err_internet),
						getString(R.string.yes), getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switchMode();
							}
						});
			}
		}
	}

	/**
	 * Flips the stored mode, then restarts this activity from its own intent and finishes this
	 * one, so the new instance rebuilds the mode button and the stacks under the new mode.
	 */
	private void switchMode() {
		StaticData.switchMode();

		startActivity(getIntent().setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	/**
	 * Static so any activity whose layout holds a LinearLayout with id adView can call it; the
	 * banner spans the full width and the request marks the emulator as a test device.
	 */
	public static void addAdMob(Activity act) {
		// Create the adView
		AdView adView = new AdView(act, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");

		// Add the adView to it
		LinearLayout layout = (LinearLayout) act.findViewById(R.id.adView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(adView, lp);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
	}

	/**
	 * A null title falls back to the app name.
	 */
	public void setTitle(String title) {
		if (title == null) {
			lblTitle.setText(R.string.app_name);
		} else {
			lblTitle.setText(title);
		}
	}

	// manage fragment stack by current button
	public void setCurrentTab(int id) {
		// Clears the search field so text typed on one tab is not carried over to the next.
		txtSearch.setText(null);

		// Skipped only on the first call from onCreate, when no fragment is shown yet.
		if (currentTab != null) {
			// remove current fragment from view
			removeFragment(currentTab.getId());
			currentTab.setEnabled(true);
		}

		currentTab = findViewById(id);
		currentTab.setEnabled(false);

		// reset stacks
		STACK_TAB1.clear();
		STACK_TAB2.clear();
		STACK_TAB3.clear();
		STACK_TAB4.clear();

		// add to current stack
		if (id == R.id.tab1) {
			checkTabStatus(STACK_TAB1, new AtoZ());

		} else if (id == R.id.tab2) {
			Fragment f = new TermList();
			Bundle arg = new Bundle();
			// The type picks the list; onClick gives TYPE_SEARCH for a search.
			arg.putInt("type", TermList.TYPE_POPULAR);
			arg.putString("title", getString(R.string.most_popular));
			f.setArguments(arg);
			checkTabStatus(STACK_TAB2, f);

		} else if (id == R.id.tab3) {
			Fragment f = new TermList();
			Bundle arg = new Bundle();
			arg.putInt("type", TermList.TYPE_RECENT);
			arg.putString("title", getString(R.string.recent_added));
			f.setArguments(arg);
			checkTabStatus(STACK_TAB3, f);

		} else if (id == R.id.tab4) {
			checkTabStatus(STACK_TAB4, new About());

		}
	}

	/**
	 * Shows the top fragment of the stack, pushing the given fragment first
	 * when the stack is empty.
	 * 
	 * @param fragments
	 * @param f
	 */
	private void checkTabStatus(ArrayList<Fragment> fragments, Fragment f) {
		// On a non-empty stack the given fragment is ignored and the existing top is shown
		// instead.
		if (fragments.size() == 0) {
			fragments.add(f);
		}

		// retrieve current fragment
		f = fragments.get(fragments.size() - 1);

		// show it in the container
		getSupportFragmentManager().beginTransaction().add(R.id.container, f)
			.commit();
	}

	/**
	 * Chooses the stack only when it is non-empty, and takes its top out of the container but
	 * leaves it in the list; the list is returned so onBack can pop it, or null for an empty stack
	 * or an id that is not a tab.
	 */
	private ArrayList<Fragment> removeFragment(int id) {
		ArrayList<Fragment> list = null;

		if (id == R.id.tab1 && STACK_TAB1.size() > 0) {
			list = STACK_TAB1;
		} else if (id == R.id.tab2 && STACK_TAB2.size() > 0) {
			list = STACK_TAB2;
		} else if (id == R.id.tab3 && STACK_TAB3.size() > 0) {
			list = STACK_TAB3;
		} else if (id == R.id.tab4 && STACK_TAB4.size() > 0) {
			list = STACK_TAB4;
		}

		if (list != null) {
			// retrieve current fragment
			Fragment f = list.get(list.size() - 1);

			// remove it from the container
			getSupportFragmentManager().beginTransaction().remove(f).commit();
		}

		return list;
	}

	/**
	 * An id of 0 means the current tab; a non-empty stack is required, so for an empty stack or an
	 * unknown id, f is neither pushed nor shown and null is returned.
	 */
	public ArrayList<Fragment> addFragment(int id, Fragment f) {
		if (id == 0)
			id = currentTab.getId();

		ArrayList<Fragment> list = null;

		if (id == R.id.tab1 && STACK_TAB1.size() > 0) {
			list = STACK_TAB1;
		} else if (id == R.id.tab2 && STACK_TAB2.size() > 0) {
			list = STACK_TAB2;
		} else if (id == R.id.tab3 && STACK_TAB3.size() > 0) {
			list = STACK_TAB3;
		} else if (id == R.id.tab4 && STACK_TAB4.size() > 0) {
			list = STACK_TAB4;
		}

		if (list != null) {
			// retrieve current fragment
			Fragment currentF = list.get(list.size() - 1);

			// remove it from the container
			getSupportFragmentManager().beginTransaction().remove(currentF)
					.commit();

			// The old top stays below f in the list, so back can show it again.
			list.add(f);

			// show new fragment
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, f).commit();
		}

		return list;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnSearch) {
			// An empty search field does nothing.
			if (txtSearch.length() != 0) {
				Utils.hideKeyboard(this);

				Fragment f = new TermList();
				Bundle arg = new Bundle();
				arg.putInt("type", TermList.TYPE_SEARCH);
				arg.putString("keyword", txtSearch.getText().toString());
				arg.putString("title", getString(R.string.search_result_for)
						+ " '" + txtSearch.getText().toString() + "'");
				f.setArguments(arg);
				// The search result is pushed on the current tab, so back returns to whatever that
				// tab showed before.
				addFragment(currentTab.getId(), f);
			}

		} else if (view.getId() == R.id.btnMode) {
			switchMode();

		} else {
			// Only the four tabs and the two buttons above register this listener, so any other
			// view here is a tab.
			setCurrentTab(view.getId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ArrayList<Fragment> list = null;

			int tab = currentTab.getId();
			if (tab == R.id.tab1 && STACK_TAB1.size() > 0) {
				list = STACK_TAB1;
			} else if (tab == R.id.tab2 && STACK_TAB2.size() > 0) {
				list = STACK_TAB2;
			} else if (tab == R.id.tab3 && STACK_TAB3.size() > 0) {
				list = STACK_TAB3;
			} else if (tab == R.id.tab4 && STACK_TAB4.size() > 0) {
				list = STACK_TAB4;
			}

			// With two or more fragments, back pops one; at the root it asks before exiting, and
			// yes calls onBack, which finishes because only one fragment remains.
			if (list != null && list.size() > 1) {
				onBack();

			} else {
				Utils.showDialog(this, getString(R.string.msg_exit),
						getString(android.R.string.yes),
						getString(android.R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onBack();
							}
						});
			}

		} else {
			// Every key other than a back press goes to the default handling; a back press always
			// returns true, even while the dialog is open.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void onBack() {
		// remove current fragment from view
		ArrayList<Fragment> list = removeFragment(currentTab.getId());

		// Pops and shows the new top; for example, [AtoZ, TermList] becomes [AtoZ] and AtoZ is
		// added back to the container.
		if (list != null && list.size() > 1) {
			// remove from stack
			list.remove(list.size() - 1);

			// get last fragment in stack
			Fragment f = list.get(list.size() - 1);

			// display current fragment
			getSupportFragmentManager().beginTransaction().add(R.id.container, f)
					.commit();

		} else {
			// With one fragment or none left, the screen closes and StaticData is cleared.
			finish();
			StaticData.clear();
		}
	}
}
