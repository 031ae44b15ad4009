/*
 * Shows one term's description and its related terms. The Term comes from the extraData argument
 * and is filled on a background thread by WebAccess.getTermDetail. The UI thread then puts the
 * description in a list header and the related terms in the list rows. isRunning, cleared in
 * onDestroyView, keeps a late result from touching a destroyed view. Tapping a related term opens
 * a new TermDetail for it.
 */
package com.selnevo.lite.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.lite.R;
import com.selnevo.lite.custom.CustomFragment;
import com.selnevo.lite.models.Term;
import com.selnevo.lite.web.WebAccess;

public class TermDetail extends CustomFragment {
    /**
     * Filled in place by the worker thread before the UI thread reads its description and related
     * list.
     */
    private Term term;
    private boolean isRunning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            term = (Term) arg.getSerializable("extraData");
        } else {
            // With no arguments the screen works on an empty Term, so the title passed to init is
            // null.
            term = new Term();
        }
        init(term.getName());
        View v = getLayoutInflater(null).inflate(R.layout.list, null);
        // Must be true before the load starts, or the worker would never post its result.
        isRunning = true;
        loadTermDetail(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRunning = false;
    }

    private void loadTermDetail(final View v) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                WebAccess.getTermDetail(term);
                // Checked here so that no result is posted once the view is gone, and again inside
                // the posted block because the view may be destroyed while that block waits in the
                // queue.
                if (isRunning) {
                    parent.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isRunning) {
                                ListView listV = (ListView) v.findViewById(R.id.list);
                                View header = getLayoutInflater(null).inflate(R.layout.detail_header, null);
                                // Lets the header handle its own taps, so taps on the description
                                // are not taken as list item clicks.
                                header.setClickable(true);
                                // The header is added before the adapter is set, which older
                                // ListView versions require.
                                listV.addHeaderView(header);
                                listV.setVisibility(View.VISIBLE);
                                v.findViewById(R.id.vLoading).setVisibility(View.GONE);
                                TextView lbl = (TextView) header.findViewById(R.id.lblDesc);
                                if (term.getDesc() != null) {
                                    lbl.setText(Html.fromHtml(term.getDesc()));
                                } else {
                                    lbl.setText("");
                                }
                                if (term.getRelated() != null && term.getRelated().size() != 0) {
                                    listV.setAdapter(new CustomAdapter());
                                } else {
                                    // With no related terms, one blank row is shown and the
                                    // related heading is hidden.
                                    listV.setAdapter(new ArrayAdapter<>(
                                            parent, R.layout.empty_view, new String[]{""}));
                                    header.findViewById(R.id.lblRelated).setVisibility(View.GONE);
                                }
                                listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> arg0, View arg1,
                                            int pos, long arg3) {
                                        // position 0 is the header, and the blank row of a
                                        // term with no related terms opens nothing
                                        if (pos != 0 && term.getRelated() != null
                                                && term.getRelated().size() != 0) {
                                            Fragment f = new TermDetail();
                                            Bundle b = new Bundle();
                                            b.putSerializable("extraData",
                                                    term.getRelated().get(pos - 1));
                                            f.setArguments(b);
                                            parent.addFragment(0, f);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Reads the term's related list on each call; it is set as the adapter only when that list is
     * non-empty.
     */
    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return term.getRelated().size();
        }

        @Override
        public Term getItem(int position) {
            return term.getRelated().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView lbl = (TextView) convertView;
            if (lbl == null) {
                lbl = (TextView) getLayoutInflater(null).inflate(R.layout.list_item, null);
            }
            lbl.setText(getItem(position).getName());
            return lbl;
        }

    }
}
