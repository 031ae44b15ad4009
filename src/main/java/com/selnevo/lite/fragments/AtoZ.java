/*
 * Lists the letters A to Z. A tap on a letter opens a TermList in default mode, with that letter
 * as both keyword and title, added through parent.addFragment. Nothing is loaded, so the list
 * shows at once.
 */
package com.selnevo.lite.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.lite.R;
import com.selnevo.lite.custom.CustomFragment;

public class AtoZ extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(null);
        View v = getLayoutInflater(null).inflate(R.layout.list, null);
        ListView list = (ListView) v.findViewById(R.id.list);
        // The list needs no loading, so it is shown and the loading view is hidden straight away.
        list.setVisibility(View.VISIBLE);
        v.findViewById(R.id.vLoading).setVisibility(View.GONE);
        list.setAdapter(new CustomAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Fragment f = new TermList();
                Bundle b = new Bundle();
                b.putInt("type", TermList.TYPE_DEFAULT);
                b.putString("keyword", getStrAlpha(pos));
                b.putString("title", getStrAlpha(pos));
                f.setArguments(b);
                parent.addFragment(0, f);
            }
        });
        return v;
    }

    /**
     * Maps a position to an uppercase letter: 0 plus 65 gives A, and 25 gives Z.
     */
    private String getStrAlpha(int position) {
        return String.valueOf((char) (position + 65));
    }

    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A fixed 26 rows, one per letter, matching the A to Z range of getStrAlpha.
            return 26;
        }

        @Override
        public String getItem(int position) {
            return getStrAlpha(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView lbl = (TextView) convertView;
            // Styling is applied only when a view is first inflated; a recycled view already
            // carries it and only needs new text.
            if (lbl == null) {
                lbl = (TextView) getLayoutInflater(null).inflate(R.layout.list_item, null);
                lbl.setTypeface(Typeface.DEFAULT_BOLD);
                lbl.setTextSize(20);
                lbl.setPadding(10, 5, 10, 5);
            }
            lbl.setText(getItem(position));
            return lbl;
        }

    }
}
