/*
 * Fetches term lists and term details as JSON from a PHP term server, or from the local database
 * when StaticData reports offline mode. Online lookups go through executeGetRequest, which builds
 * the query URL and sends an HTTP GET only when the device is online. It writes each successful
 * body to a per-URL cache file on a background thread. When no usable answer arrives, it reads
 * that cached body back instead. getTerms and getTermDetail then parse the JSON into Term objects.
 */
package com.selnevo.lite.web;

import android.net.Uri;
import android.util.Log;

import com.selnevo.lite.database.DbHelper;
import com.selnevo.lite.fragments.TermList;
import com.selnevo.lite.models.Term;
import com.selnevo.lite.utils.Const;
import com.selnevo.lite.utils.StaticData;
import com.selnevo.lite.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebAccess {

    // The term server; the termserver.url system property points it elsewhere.
    private static final String BASE_URL = System.getProperty("termserver.url", "http://termlookup.example/android/");
    private static final String POPULAR_URL = "popularTerms.php";
    private static final String RECENT_URL = "recentTerms.php";
    private static final String TERM_LIST_URL = "getTerms.php";
    private static final String DETAIL_URL = "getTermDetail.php";
    private static final String SEARCH_URL = "searchTerms.php";

    // Fetches the URL; when saving is enabled the response is cached and the cache is used as fallback
    private static String executeGetRequest(final String restUrl,
                                            final ArrayList<NameValuePair> param,
                                            final boolean save) {

        Uri uri = Uri.parse(BASE_URL + restUrl);
        Uri.Builder builder = uri.buildUpon();
        if (param != null)
            for (final NameValuePair np : param)
                builder.appendQueryParameter(np.getName(), np.getValue());

        uri = builder.build();

        // The query string stays in the cache key. For example, getTerms.php with word=a, page=1
        // and count=30 gives "getTerms.php?word=a&page=1&count=30".
        final String fileName = uri.toString().replace(BASE_URL, "");
        Log.e("URL", uri.toString() + "__" + fileName);

        String res = null;

        try {
            if (Utils.isOnline()) {
                final HttpGet get = new HttpGet(uri.toString());
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpRes = httpClient.execute(get);

                // Only a successful answer is returned and cached; an error status leaves res null,
                // so the cached copy is used instead.
                if (httpRes != null && httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    res = EntityUtils.toString(httpRes.getEntity());
                    if (res != null && save)
                        saveToFile(fileName, res);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // The cache is consulted only for requests that asked to be saved.
        if (res == null && save)
            res = loadFromFile(fileName);

        return res;
    }

    /**
     * Runs on a new thread, so the caller returns at once; any error is only printed. writeUTF
     * stores a two-byte length before the text, and loadFromFile reads it back with readUTF. Text
     * whose modified UTF-8 form exceeds 65535 bytes makes writeUTF throw, and that exception is
     * caught here.
     */
    private static void saveToFile(final String url, final String res) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File f = getFile(url);
                    final DataOutputStream dout = new DataOutputStream(
                            new FileOutputStream(f));
                    try {
                        dout.writeUTF(res);
                        dout.flush();
                    } finally {
                        dout.close();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * getFile creates an empty file when none exists, so readUTF then reaches end of file and
     * throws. The exception is caught and null is returned. A stored empty string is also mapped
     * to null, so callers always see null for no cached body.
     */
    private static String loadFromFile(final String url) {
        String res = null;

        try {
            final File f = getFile(url);
            final DataInputStream din = new DataInputStream(
                    new FileInputStream(f));
            try {
                res = din.readUTF();
            } finally {
                din.close();
            }

            if (res.length() == 0)
                res = null;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    private static final File getFile(final String url) throws IOException {
        // Uri.encode percent-escapes characters such as ?, & and =, so the whole key becomes one
        // file name inside Const.WEB_DIR.
        final File f = new File(Const.WEB_DIR, Uri.encode(url));

        // Creating the file here means saveToFile and loadFromFile both open an existing file.
        if (!f.exists())
            f.createNewFile();

        return f;
    }

    /**
     * Returns null when neither the server nor the cache gives a body, or when the JSON cannot be
     * parsed. An empty JSON array gives an empty list. Online requests ask for pages of 30 terms;
     * offline, the word, page and type go unchanged to DbHelper.
     */
    public static ArrayList<Term> getTerms(final String word, final int page,
                                           final int type) {
        ArrayList<Term> terms;

        if (!StaticData.isOnlineMode()) {
            terms = DbHelper.getTerms(word, page, type);
        } else {
            final ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("word", word));
            param.add(new BasicNameValuePair("page", page + ""));
            param.add(new BasicNameValuePair("count", 30 + ""));
            final String url;

            // The type picks the script; any other type lists all terms.
            if (type == TermList.TYPE_POPULAR)
                url = POPULAR_URL;
            else if (type == TermList.TYPE_RECENT)
                url = RECENT_URL;
            else if (type == TermList.TYPE_SEARCH)
                url = SEARCH_URL;
            else
                url = TERM_LIST_URL;

            final String res = executeGetRequest(url, param, true);
            terms = null;

            if (res != null) {
                try {
                    terms = new ArrayList<Term>();
                    final JSONArray arr = new JSONArray(res);
                    for (int i = 0; i < arr.length(); i++) {
                        final JSONObject obj = arr.getJSONObject(i);
                        final Term t = new Term();
                        // Rows may carry the key "ID" or "id". optString yields an empty string
                        // when "ID" is absent, so "id" is read then. If both are missing,
                        // getString throws and the whole list is dropped.
                        if (obj.optString("ID").length() > 0)
                            t.setId(obj.getString("ID"));
                        else
                            t.setId(obj.getString("id"));
                        t.setName(obj.getString("post_title"));
                        terms.add(t);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // One malformed row discards the whole page, not just that row.
                    terms = null;
                }
            }
        }

        return terms;
    }

    /**
     * Fills the given term in place instead of returning a value. When no body is available, the
     * term is left unchanged.
     */
    public static void getTermDetail(final Term term) {
        if (!StaticData.isOnlineMode()) {
            DbHelper.getTermDetail(term);
        } else {
            final ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("id", term.getId()));

            final String res = executeGetRequest(DETAIL_URL, param, true);

            if (res != null) {
                try {
                    final JSONObject json = new JSONObject(res);
                    // The description is set before the related array is parsed. A failure there
                    // keeps the new description alongside the term's earlier related list.
                    term.setDesc(json.getString("desc"));
                    final ArrayList<Term> list = new ArrayList<Term>();
                    final JSONArray arr = json.getJSONArray("related");

                    for (int i = 0; i < arr.length(); i++) {
                        final JSONObject obj = arr.getJSONObject(i);
                        final Term t = new Term();
                        if (obj.optString("ID").length() > 0)
                            t.setId(obj.getString("ID"));
                        else
                            t.setId(obj.getString("id"));
                        t.setName(obj.getString("post_title"));
                        list.add(t);
                    }

                    term.setRelated(list);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
