/*
 * Shows the about screen: it sets the screen title through init and fills the label with the about
 * text rendered from HTML.
 */
package com.selnevo.lite.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevo.lite.R;
import com.selnevo.lite.custom.CustomFragment;

public class About extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(getString(R.string.about));
        View v = getLayoutInflater(null).inflate(R.layout.about, null);
        TextView lbl = (TextView) v.findViewById(R.id.lbl);
        lbl.setText(Html.fromHtml(getString(R.string.about_txt)));
        return v;
    }


}
