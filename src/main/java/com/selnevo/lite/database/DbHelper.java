/*
 * Keeps one SQLite handle in static fields and answers term queries with raw SQL. init must run
 * before any query, and close releases the handle and its helper. getTerms picks one of four
 * queries by list type and returns one page of at most 30 terms. getTermDetail fills a given Term
 * in place with its content and its related terms. Errors are printed, not thrown, so callers see
 * a null list or a partly filled Term.
 */
package com.selnevo.lite.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnevo.lite.fragments.TermList;
import com.selnevo.lite.models.Term;

import java.util.ArrayList;

public class DbHelper {

    /**
     * Shared by every query method; it stays null until init runs, and close leaves it set but
     * closed.
     */
    private static SQLiteDatabase db;
    private static DataBaseHelper dbAdapter;

    public static void init(Context ctx) {
        dbAdapter = new DataBaseHelper(ctx);
        db = dbAdapter.openDataBase();
        Log.e("OPEN", "OPENDB" + db);
    }

    /**
     * True only after init has opened the handle and before it is closed.
     */
    public static boolean isOpen() {
        if (db != null && db.isOpen()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the handle, then the helper. A failure, such as a null handle when init never ran, is
     * printed and ignored.
     */
    public static void close() {
        try {
            db.close();
            dbAdapter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<Term> getTerms(String word, int page,
                                           int type) {
        int limitPer = 30;
        // Pages are 1-based with 30 rows each: page 1 gives limit 0,30, and page 3 gives limit
        // 60,30.
        int start = (page - 1) * limitPer;
        String limit = " limit " + start + "," + limitPer;
        String query;
        String[] args = null;
        // type = 2 : popular items
        if (type == TermList.TYPE_POPULAR) {
            // Sums pageviews per post id over the rows from the last 364 days. It then keeps
            // published dictionary posts, ordered by that total and then by day_no_time, both
            // descending.
            query = "SELECT a.id,a.post_title FROM "
                    + DbConst.TBL_POST + " a, (SELECT tbl.*, sum(tbl.pageviews) ttl FROM  (select * from `"
                    + DbConst.TBL_POPULAR
                    + "` WHERE day >= datetime('now','-364 days') order by day desc) tbl  group by tbl.id order by ttl desc,tbl.day_no_time desc) b"
                    + " WHERE a.id"
                    + "=b.id and a.post_type='dictionary' and a.post_status='publish' order by b.ttl desc,b.day_no_time desc" + limit;
        } else if (type == TermList.TYPE_RECENT) {
            // type = 1 : Recent items
            query = "SELECT ID,post_title FROM "
                    + DbConst.TBL_POST
                    + " WHERE post_type='dictionary' and post_status='publish' ORDER BY "
                    + " post_date_gmt DESC" + limit;
        } else if (type == TermList.TYPE_SEARCH) {
            // type = 3 : Search items
            String wildcardWord = null;
            if (word != null) {
                // Spaces become wildcards, so the second pattern for red apple also matches titles
                // with other text between the two words.
                wildcardWord = word.replaceAll(" ", "%");
            }
            query = "SELECT ID,post_title FROM "
                    + DbConst.TBL_POST
                    + " WHERE post_type='dictionary' and post_status='publish' and ( "
                    + "post_title like ?" + " or "
                    + "post_title like ?) order by post_title" + limit;
            args = new String[]{"%" + word + "%", "%" + wildcardWord + "%"};
        } else {
            // type = 0 : Group by letter
            query = "SELECT ID,post_title FROM "
                    + DbConst.TBL_POST + " WHERE post_type='dictionary' and post_status='publish' and "
                    + "post_title like ? ORDER BY post_title COLLATE NOCASE" + limit;
            // Matches titles that start with the word, e.g. B% for the letter B; SQLite's LIKE
            // ignores ASCII case.
            args = new String[]{word + "%"};
        }
        Log.e("QUERY", query);
        ArrayList<Term> results = new ArrayList<>();
        try {
            // args stays null for the recent and popular queries, which have no placeholders.
            Cursor c = db.rawQuery(query, args);
            while (c.moveToNext()) {
                Term t = new Term();
                // The popular query selects a.id, so the id column is looked up as ID first and as
                // id when that is not found.
                int i = c.getColumnIndex("ID");
                if (i != -1) {
                    t.setId(c.getString(i));
                } else {
                    t.setId(c.getString(c.getColumnIndex("id")));
                }
                t.setName(c.getString(c.getColumnIndex("post_title")));
                results.add(t);
            }
            c.close();
            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when the query or a cursor read throws; a query with no rows gives an empty
        // list, not null.
        return null;
    }

    /**
     * Fills the given term in place, first its description from the first matching post and then
     * its related terms; the term's id must already be set.
     */
    public static void getTermDetail(Term term) {
        String limit = " limit 0,1";
        String query = "SELECT post_content FROM "
                + DbConst.TBL_POST
                + " WHERE post_type='dictionary' and post_status='publish' and ID ='" + term.getId() + "' " + limit;
        Log.e("QUERY", query);
        try {
            Cursor c = db.rawQuery(query, null);
            if (c.moveToNext()) {
                term.setDesc(c.getString(c.getColumnIndex("post_content")));
            }
            c.close();
            // Related terms are stored as one comma-separated id list in the wpd_related_entries
            // meta value.
            query = "SELECT meta_value FROM "
                    + DbConst.TBL_POST_META
                    + " WHERE meta_key='wpd_related_entries' and post_id='" + term.getId() + "'";

            c = db.rawQuery(query, null);
            String meta = null;
            if (c.moveToNext()) {
                meta = c.getString(0);
            }
            c.close();
            if (meta != null) {
                // Quotes each id for an IN clause, e.g. 12,15 becomes ('12','15').
                meta = "('" + meta.replaceAll(",", "','") + "')";
                query = "SELECT ID,post_title FROM "
                        + DbConst.TBL_POST
                        + " WHERE post_type='dictionary' and post_status='publish' and ID in " + meta;
                Log.e("QUERY1", query);
                ArrayList<Term> related = new ArrayList<>();
                Cursor c1 = db.rawQuery(query, null);
                while (c1.moveToNext()) {
                    Term t = new Term();
                    int i = c1.getColumnIndex("ID");
                    if (i != -1) {
                        t.setId(c1.getString(i));
                    } else {
                        t.setId(c1.getString(c1.getColumnIndex("id")));
                    }
                    t.setName(c1.getString(c1.getColumnIndex("post_title")));
                    related.add(t);
                }
                // Set only when a meta row exists; without one, the term's related list is left as
                // it was.
                term.setRelated(related);
                c1.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
