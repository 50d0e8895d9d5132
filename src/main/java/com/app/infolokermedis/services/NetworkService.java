/*
 * Collects every post label from the Blogger posts API into BloggerDB, one page per timer tick.
 * NetworkReceiver starts it with a wake lock, and onHandleIntent only schedules a Timer and
 * returns, so the paging runs on the Timer's thread. Each tick reads nextPageToken, which the
 * Volley response to the previous tick rewrites, so that field is the state shared between tick
 * and callback. Paging ends on the first tick that finds the token null.
 */
package com.app.infolokermedis.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.infolokermedis.app.AppController;
import com.app.infolokermedis.app.Const;
import com.app.infolokermedis.database.BloggerDB;
import com.app.infolokermedis.receivers.NetworkReceiver;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService extends IntentService {

    private static final String TAG = NetworkService.class.getSimpleName();
    Timer timer;
    /**
     * Page cursor: the literal "1" before the first request, a Blogger page token while more pages
     * remain, null when paging is done.
     */
    private String nextPageToken;

    public NetworkService() {
        super("NetworkService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.d("ServiceManager", "Service Grabbed Label");
        final BloggerDB db = new BloggerDB(getBaseContext());
        timer = new Timer();
        nextPageToken = "1";
        try {
            // The first tick runs after 5 s, then one every 10 s, and each tick sends at most one
            // request.
            timer.schedule(new TimerTask() {
                public void run() {
                    String url;
                    Log.d(TAG, "Timer Run");
                    // Null means the last response had no nextPageToken. It is also null when no
                    // response has arrived since the first tick cleared it. Either way paging
                    // stops, the in-progress flag is cleared and NetworkReceiver's wake lock is
                    // released.
                    if (nextPageToken == null) {
                        timer.cancel();
                        AppController.getInstance().getPrefManger().setCategoryUpdateInProcess(false);
                        NetworkReceiver.completeWakefulIntent(intent);
                        Log.d(TAG, "Timer Cancelled");
                    } else {
                        // This compares by reference, and the same interned literal set above is
                        // found here on the first tick, so the token is cleared and the first URL
                        // carries no pageToken.
                        if (nextPageToken == "1") {
                            nextPageToken = null;
                        }
                        // Set again on every tick that requests a page, so the flag stays true for
                        // the whole paging run.
                        AppController.getInstance().getPrefManger().setCategoryUpdateInProcess(true);
                        url = "https://www.googleapis.com/blogger/v3/blogs/YOUR_BLOG_ID/posts?fetchBodies=true&fields=items%2Flabels%2CnextPageToken&maxResults=" + Const.BLOGGER_MAX_POSTS + "&key=YOUR_BLOGGER_API_KEY";
                        if (nextPageToken != null) {
                            url = url + "&pageToken=" + nextPageToken;
                        }
                        // The API key is masked before logging
                        Log.d(TAG, url.replaceAll("key=[^&]*", "key=***"));
                        JsonObjectRequest r = new JsonObjectRequest(Request.Method.GET, url,
                                null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null) {
                                    try {
                                        // Trace: the tick at 5 s sends page 1, and a reply
                                        // carrying token T stores it; the tick at 15 s sends
                                        // &pageToken=T, and a reply without a token stores null;
                                        // the tick at 25 s stops.
                                        if (response.has("nextPageToken")) {
                                            nextPageToken = response.getString("nextPageToken");
                                        } else {
                                            nextPageToken = null;
                                        }
                                        if (response.has("items")) {
                                            try {
                                                JSONArray posts = response.getJSONArray("items");
                                                for (int i = 0; i < posts.length(); i++) {
                                                    JSONObject post = (JSONObject) posts.get(i);
                                                    if (post.has("labels")) {
                                                        JSONArray items = post.getJSONArray("labels");
                                                        for (int j = 0; j < items.length(); j++) {
                                                            String label = items.getString(j);
                                                            // Adds a label only while getLabelCount reports zero
                                                            // for it, so a label repeated across posts, pages or
                                                            // runs, or on a page requested twice because its
                                                            // reply was late, is not added again.
                                                            if (db.getLabelCount(label) == 0) {
                                                                db.addLabel(label);
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // A malformed post ends the scan of this page, but
                                                // nextPageToken was already updated, so paging goes
                                                // on with the next page.
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only logs and leaves nextPageToken as it was, so after a failed
                                // later page the next tick requests that page again, while a
                                // failed first page leaves it null and ends paging.
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                            }
                        });

                        AppController.getInstance().addToRequestQueue(r);
                    }
                }
            }, 5000, 10000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
