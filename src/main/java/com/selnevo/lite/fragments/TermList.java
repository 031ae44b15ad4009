/*
 * Shows a paged list of terms of one type: by letter, recent, popular or search, as chosen by the
 * arguments. Pages are fetched through WebAccess.getTerms on a worker thread and appended on the
 * UI thread. When scrolling stops near the end, the next page loads. isRunning keeps loads from
 * overlapping, and hasMore stops them after an empty, failed or short page. The loading footer is
 * removed at that point. Tapping a term opens a TermDetail for it.
 */
package com.selnevo.lite.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.lite.R;
import com.selnevo.lite.custom.CustomFragment;
import com.selnevo.lite.models.Term;
import com.selnevo.lite.utils.Utils;
import com.selnevo.lite.web.WebAccess;

import java.util.ArrayList;

public class TermList extends CustomFragment implements AbsListView.OnScrollListener {
    /**
     * Type codes passed in the type argument; DbHelper.getTerms runs its letter query for any
     * value other than recent, popular or search.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_RECENT = 1;
    public static final int TYPE_POPULAR = 2;
    public static final int TYPE_SEARCH = 3;

    private CustomAdapter adapter;
    private ListView listV;
    private View footer;
    /**
     * Number of the last page requested, starting at 0 so the first load asks for page 1.
     */
    private int page;
    private boolean hasMore, isRunning;
    private int type = TYPE_DEFAULT;
    private ArrayList<Term> termList;
    private String keyword;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        String title = null;
        if (arg != null) {
            Log.e("ARG", arg.toString());
            // A missing type argument falls back to the letter list.
            type = arg.getInt("type", TYPE_DEFAULT);
            title = arg.getString("title");
            keyword = arg.getString("keyword");
        }
        init(title);
        View v = getLayoutInflater(null).inflate(R.layout.list, null);
        listV = (ListView) v.findViewById(R.id.list);
        footer = getLayoutInflater(null).inflate(R.layout.loading, null);
        // The footer shows a loading row below the terms until paging ends, and it is added before
        // the adapter.
        listV.addFooterView(footer);
        listV.setOnScrollListener(this);
        // Paging state starts over with each new view.
        page = 0;
        hasMore = true;
        isRunning = false;
        termList = new ArrayList<>();
        adapter = new CustomAdapter();
        listV.setAdapter(adapter);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // No header is added here, so pos indexes termList directly; the footer row, past
                // its end, is no term.
                if (pos >= termList.size())
                    return;
                Fragment f = new TermDetail();
                Bundle b = new Bundle();
                b.putSerializable("extraData", termList.get(pos));
                f.setArguments(b);
                parent.addFragment(0, f);
            }
        });
        loadTerms(v);
        return v;
    }

    private void loadTerms(final View v) {
        // Set on the UI thread before the load starts and cleared there once its page is shown,
        // so no second load starts meanwhile and page is never advanced by two at once.
        isRunning = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Advanced on the worker thread, before the fetch, so the result below belongs to
                // this page number.
                page++;
                final ArrayList<Term> pageTerms = WebAccess.getTerms(
                        keyword, page, type);
                parent.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A list taken off the screen meanwhile shows nothing; it loads afresh
                        // when it is shown again.
                        if (!isAdded())
                            return;
                        isRunning = false;
                        // first load: swap the loading view for the list
                        if (listV.getVisibility() != View.VISIBLE) {
                            listV.setVisibility(View.VISIBLE);
                            v.findViewById(R.id.vLoading).setVisibility(View.GONE);
                            // Dialogs appear only on the first load of page 1: a failure gives an
                            // error, and no rows give a no-content or no-term message depending on
                            // the type.
                            if (pageTerms == null && page == 1) {
                                Utils.showDialog(
                                        parent, getString(R.string.err_unexpect));
                            } else if (pageTerms != null && pageTerms.size() == 0 && page == 1) {
                                if (type != TYPE_SEARCH) {
                                    Utils.showDialog(
                                            parent, getString(R.string.msg_no_content));
                                } else {
                                    Utils.showDialog(
                                            parent, getString(R.string.msg_no_term));
                                }
                            }
                        }
                        // A failed page (null) and an empty page both end paging, and nothing is
                        // appended.
                        if (pageTerms == null || pageTerms.size() == 0) {
                            listV.removeFooterView(footer);
                            hasMore = false;
                            return;
                        } else {
                            termList.addAll(pageTerms);
                            adapter.notifyDataSetChanged();
                            // A short page is the last one.
                            if (pageTerms.size() < 30) {
                                listV.removeFooterView(footer);
                                hasMore = false;
                            }
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Loads when the list is idle and the last visible row is within five of the end. With
            // 100 terms loaded, a last visible position of 95 or more triggers it, and the footer
            // at position 100 always does. getView() gives the root view, so the loading view can
            // still be found.
            if (listV.getLastVisiblePosition() >= termList.size() - 5
                    && !isRunning && hasMore) {
                loadTerms(getView());
            }
        }
    }

    /**
     * Required by the listener interface; loading is decided only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Counts only loaded terms; the ListView adds the footer row past them, which is why a tap at
     * termList.size() is ignored.
     */
    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return termList.size();
        }

        @Override
        public Term getItem(int position) {
            return termList.get(position);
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
