/*
 * Application subclass that stores itself in a static field when created, and lazily builds the
 * one Volley request queue and PrefManager that the app shares. getInstance returns null until
 * onCreate has run. The blogger.api system property is read only when the queue is first built.
 * While it is set, every request URL beginning with BLOGGER_API is moved onto the base it names,
 * which is how Host sends Blogger calls to its local server. Setting the property after the queue
 * exists changes nothing.
 */
package com.app.infolokermedis.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.infolokermedis.utils.PrefManager;

public class AppController extends Application {

    // When this system property is set, requests to the Blogger API go to the address it names
    public static final String BLOGGER_API_PROPERTY = "blogger.api";
    private static final String BLOGGER_API = "https://www.googleapis.com";

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private PrefManager prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Synchronized, so two threads asking at once still build only one queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String api = System.getProperty(BLOGGER_API_PROPERTY);
            HurlStack stack = null;
            if (api != null) {
                stack = new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String url) {
                        // Only the BLOGGER_API prefix is swapped, so path and query stay: with the
                        // property at A, BLOGGER_API + /blogger/v3/blogs/1/posts becomes A +
                        // /blogger/v3/blogs/1/posts; other URLs pass unchanged.
                        return url.startsWith(BLOGGER_API) ? api + url.substring(BLOGGER_API.length()) : url;
                    }
                });
            }
            // A null stack lets Volley pick its default HTTP stack, with no rewriting.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public synchronized PrefManager getPrefManger() {
        if (prefManager == null) {
            prefManager = new PrefManager(this);
        }
        return prefManager;
    }
}
