package com.selnevo.lite.custom;

import android.support.v4.app.Fragment;

import com.selnevo.lite.CustomActivity;

/**
 * Base of the tab fragments; parent is the hosting CustomActivity.
 */
public class CustomFragment extends Fragment {
    protected CustomActivity parent;

    /**
     * Binds parent and shows the title in the header; null shows the app name.
     */
    protected void init(String title) {
        // Call only once attached: before that getActivity() is null and this throws.
        parent = (CustomActivity) getActivity();
        parent.setTitle(title);
    }
}
