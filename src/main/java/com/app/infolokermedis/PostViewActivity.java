/*
 * Shows one blog post fetched from the Blogger v3 API by its post id, with a parallax header
 * image, a fading toolbar, ads and an HTML body in a WebView. onCreate reads the post id from the
 * saved state or the launching intent, sets up the toolbar, ads and WebView, then calls getPost;
 * its Volley response goes to parseJsonFeed, which fills the views and ends in loadConfig for the
 * header image. The enter transition is postponed in onCreate, and the request-error,
 * parse-failure and image branches each call startPostponedEnterTransition, so a new branch there
 * must do the same or the enter transition never runs. Links tapped in the body are either
 * resolved to another post id and opened in a new instance of this activity, or handed to goToUrl.
 */
package com.app.infolokermedis;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.palette.graphics.Palette;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.infolokermedis.adapters.TransitionAdapter;
import com.app.infolokermedis.app.AppController;
import com.app.infolokermedis.utils.Utils;
import com.app.infolokermedis.views.CustomTabHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PostViewActivity extends AppCompatActivity {
    /**
     * Log tag shared by Log and VolleyLog calls, taken from the simple class name.
     */
    private final static String TAG = PostViewActivity.class.getSimpleName();

    private Toolbar toolbar;
    private FloatingActionButton fab;
    private ImageView postImageView;
    private TextView post_name;
    private TextView post_author;
    private TextView timestamp;
    private TextView post_content;
    private WebView post_contentHTML;
    private ImageView profilePic;

    /**
     * Post id that getPost puts into the request path; set from intent extras on a fresh start,
     * from the saved bundle on recreation, and null when the intent has no extras.
     */
    private String selectedPostID;
    private String selectedPostTitle;
    /**
     * First image URL pulled from the post content; loadConfig hides the header image when this is
     * null.
     */
    private String post_image;
    /**
     * Title and link kept in fields because the share button and web button listeners read them
     * later, at click time.
     */
    private String objTitle;
    private String objURL;


    /**
     * Loaded once in onCreate and shown on back press only if loading has finished by then.
     */
    InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Saves the id and title under the same keys as the intent extras, so onCreate can read either
     * source the same way.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("post_id", selectedPostID);
        savedInstanceState.putString("post_title", selectedPostTitle);

        Log.d(TAG, savedInstanceState.toString());

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onCreate, which has already read these keys from the same bundle, so this
     * reassigns the same values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "Restored: " + savedInstanceState.toString());

        selectedPostID = savedInstanceState.getString("post_id");
        selectedPostTitle = savedInstanceState.getString("post_title");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The no-title feature must be requested before content is set, and the window transitions are
     * set up before setContentView so they apply to this window.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initActivityTransitions();
        setContentView(R.layout.activity_postview);
        Utils.forceRTLIfSupported(this);
        // Holds the enter transition until the post and its header image are ready; every
        // completion path below releases it.
        ActivityCompat.postponeEnterTransition(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onBackPressed();
            }
        });


        // The title is always taken from the intent extra, even when the activity is recreated
        // from saved state.
        setTitle(Utils.HtmlText(getIntent().getStringExtra("post_title")));

        // Fresh launch reads the intent, recreation reads the saved bundle; with no extras at all
        // the title becomes a fixed error text.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() == null) {
                selectedPostID = null;
                selectedPostTitle = "Unknown Error";
            } else {
                selectedPostID = getIntent().getExtras().getString("post_id");
                selectedPostTitle = getIntent().getExtras().getString("post_title");
            }
        }
        else {
            Log.d(TAG, "Resume: "+ savedInstanceState.toString());

            selectedPostID = savedInstanceState.getString("post_id");
            selectedPostTitle = savedInstanceState.getString("post_title");
        }

        // The banner is made visible only from onAdLoaded, so no empty ad space is shown if
        // loading fails.
        mAdView = findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.unit_id_interstitial));

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);

        fab = findViewById(R.id.fab);
        post_name = findViewById(R.id.title);
        timestamp = findViewById(R.id.timestamp);

        // Reserves 20dp on the title's trailing side, right in left-to-right and left in
        // right-to-left layouts; at density 2.0 this gives 40 pixels.
        int paddingDp = 20;
        float density = getResources().getDisplayMetrics().density;
        int paddingPixel = (int)(paddingDp * density);

        if (ViewCompat.getLayoutDirection(post_name) == View.LAYOUT_DIRECTION_RTL) {
            post_name.setPadding(paddingPixel,0,0,0);
        }
        else {
            post_name.setPadding(0,0,paddingPixel,0);
        }

        post_content = findViewById(R.id.description);
        post_contentHTML = findViewById(R.id.descriptionHTML);
        post_contentHTML.setVisibility(View.VISIBLE);
        // Both shouldOverrideUrlLoading overloads hold the same logic: the request-based one is
        // called on API 24 and up, the string-based one on older devices.
        post_contentHTML.setWebViewClient(new WebViewClient(){
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri url = request.getUrl();

                // Links on this host are resolved in the app; the URL path is form-encoded, so
                // "/p/job.html" becomes "%2Fp%2Fjob.html", and it stays empty if encoding throws.
                if ("postsite.example".equals(url.getHost())) {
                    String postPath = "";

                    try {
                        postPath = URLEncoder.encode(url.getPath(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bypath lookup asks only for the id and title fields, which is all the
                    // new activity needs as extras.
                    String feedURL = "https://www.googleapis.com/blogger/v3/blogs/460729028042591865/posts/bypath?path=" + postPath + "&fields=id%2Ctitle&key=YOUR_API_KEY";
                    Log.d(TAG,feedURL);

                    // Volley's json object request
                    JsonObjectRequest obj = new JsonObjectRequest(Request.Method.GET,
                            feedURL, null, new com.android.volley.Response.Listener<JSONObject>() {

                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    // A response without an id means no post matched the path, so
                                    // an alert is shown instead of opening a blank post; a missing
                                    // title throws and ends in the toast below.
                                    if (!response.has("id")) {
                                        Utils.showAlertDialog(PostViewActivity.this, getString(R.string.post_error_title), getString(R.string.post_error_message));
                                    } else {
                                        // open the linked post in a new PostViewActivity
                                        Intent intent = new Intent();
                                        intent.setClass(getBaseContext(), PostViewActivity.class);

                                        // Pack the data and launch the new Activity
                                        intent.putExtra("post_id", response.getString("id"));
                                        intent.putExtra("post_title", response.getString("title"));
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    // Show a simple Toast message upon failure
                                    Toast.makeText(getApplicationContext(), getString(R.string.unknown_error),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(TAG, "Error: " + error.getMessage());
                            Toast.makeText(getApplicationContext(), getString(R.string.unknown_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    // add Volley's request to the request queue
                    AppController.getInstance().addToRequestQueue(obj);
                }
                else {
                    // Every other link leaves the app through goToUrl instead of loading inside
                    // the post view.
                    goToUrl(url);
                }

                // the link has been handled here, the WebView must not load it
                return true;
            }

            // Pre-N variant of the handler above, receiving the link as a string and parsing it
            // into a Uri.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String unformattedUrl) {
                final Uri url = Uri.parse(unformattedUrl);
                if ("postsite.example".equals(url.getHost())) {

                    String postPath = "";

                    try {
                        postPath = URLEncoder.encode(Uri.parse(unformattedUrl).getPath(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String feedURL = "https://www.googleapis.com/blogger/v3/blogs/460729028042591865/posts/bypath?path=" + postPath + "&fields=id%2Ctitle&key=YOUR_API_KEY";
                    Log.d(TAG,feedURL);

                    // Volley's json object request
                    JsonObjectRequest obj = new JsonObjectRequest(Request.Method.GET,
                            feedURL, null, new com.android.volley.Response.Listener<JSONObject>() {

                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    if (!response.has("id")) {
                                        Utils.showAlertDialog(PostViewActivity.this, getString(R.string.post_error_title), getString(R.string.post_error_message));
                                    } else {
                                        // open the linked post in a new PostViewActivity
                                        Intent intent = new Intent();
                                        intent.setClass(getBaseContext(), PostViewActivity.class);

                                        // Pack the data and launch the new Activity
                                        intent.putExtra("post_id", response.getString("id"));
                                        intent.putExtra("post_title", response.getString("title"));
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    // Show a simple Toast message upon failure
                                    Toast.makeText(getApplicationContext(), getString(R.string.unknown_error),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(TAG, "Error: " + error.getMessage());
                            Toast.makeText(getApplicationContext(), getString(R.string.unknown_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    // add Volley's request to the request queue
                    AppController.getInstance().addToRequestQueue(obj);
                }
                else {
                    goToUrl(url);
                }
                // Returning true here too means the WebView itself never navigates away from the
                // post.
                return true;
            }

            // After each page load, the body height is passed back to resize through the
            // JavaScript object registered below as BloggerCanvasBP.
            @Override
            public void onPageFinished(WebView view, String url) {
                post_contentHTML.loadUrl("javascript:window.BloggerCanvasBP.resize(document.body.getBoundingClientRect().height);");
                super.onPageFinished(view, url);
            }



        });

        post_contentHTML.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = post_contentHTML.getSettings();
        // Exposes this activity to page scripts under the name BloggerCanvasBP; on API 17 and up
        // only methods marked @JavascriptInterface, here resize, can be called.
        post_contentHTML.addJavascriptInterface(this, "BloggerCanvasBP");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Content is never served from the HTTP cache, so each open shows the body as just
        // fetched.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAppCacheEnabled(true);

        post_author = findViewById(R.id.post_author);
        postImageView = findViewById(R.id.image);
        profilePic = findViewById(R.id.profilePic);

        // Called last because parseJsonFeed writes into every view found above.
        getPost();

    }

    /**
     * On Lollipop and later the activity slides in and out, with the status bar background
     * excluded so it stays in place during the slide.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initActivityTransitions() {
        if (Utils.isLollipop()) {
            Slide slideTransition = new Slide();
            slideTransition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slideTransition);
            getWindow().setReturnTransition(slideTransition);
        }
    }

    /**
     * The palette argument is not read; the toolbar always gets the primary color, and
     * setBackgroundColor gives it the ColorDrawable that setComponentsStatus casts.
     */
    private void applyPalette(Palette palette, ImageView postImageView) {
        int primary;

        // The theme-aware getColor overload exists only from API 23, so older devices use the
        // deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            primary = getResources().getColor(R.color.primary, getTheme());
        }
        else {
            primary = getResources().getColor(R.color.primary);
        }
        toolbar.setBackgroundColor(primary);
        initScrollFade(postImageView);
        // Reached from the palette callback, so the screen appears only after the header image and
        // toolbar color are in place.
        ActivityCompat.startPostponedEnterTransition(this);
    }

    /**
     * Applies the scroll state once right away, so a restored scroll position is reflected, then
     * again on every scroll of the content view.
     */
    private void initScrollFade(final ImageView image) {
        final View card = findViewById(R.id.scroll);
        setComponentsStatus(card, image);
        card.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                setComponentsStatus(card, image);
            }
        });
    }

    /**
     * Moves the header image up at half the scroll speed and fades in the toolbar as the content
     * scrolls over the header area given by the top padding.
     */
    private void setComponentsStatus(View card, ImageView image) {
        int offset = card.getScrollY();
        double headerHeight = card.getPaddingTop();

        image.setTranslationY(-offset / 2);

        ColorDrawable background = (ColorDrawable) toolbar.getBackground();

        // The formula reduces to offset / headerHeight * 255; with 400px top padding and 100px
        // scrolled, alpha is 63.75, truncated to 63 below.
        double alpha = ((1 - ((headerHeight - offset) / headerHeight)) * 255);
        // Clamped to 0..255 so the toolbar is fully opaque once the scroll passes the header
        // height.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        background.setAlpha((int) alpha);


        // Title and subtitle fade together with the background, using the same fraction; 63 / 255
        // gives about 0.247.
        float alphaPercentage = (float) (alpha / 255);
        int titleTextColor = Color.WHITE;

        toolbar.setTitleTextColor(getAlphaColor(titleTextColor, alphaPercentage));
        toolbar.setSubtitleTextColor(getAlphaColor(titleTextColor, alphaPercentage));
    }

    /**
     * Keeps the color's red, green and blue and replaces only its alpha; white at 0.25 becomes
     * alpha 63.
     */
    private int getAlphaColor(int color, float alphaPercentage) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb((int) (255 * alphaPercentage), red, green, blue);
    }

    /**
     * When the return transition ends, puts the toolbar back to opaque with white text, whatever
     * the scroll fade left it at.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void restablishActionBar() {
        if (Utils.isLollipop()) {
            getWindow().getReturnTransition().addListener(new TransitionAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    toolbar.setTitleTextColor(Color.WHITE);
                    toolbar.setSubtitleTextColor(Color.WHITE);
                    toolbar.getBackground().setAlpha(255);
                }
            });
        }
    }

    /**
     * Shows the interstitial only if it has already loaded, then finishes the activity as usual.
     */
    @Override
    public void onBackPressed() {
        restablishActionBar();
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The home button also restores the toolbar before the default up handling runs.
        if (id == android.R.id.home) {
            restablishActionBar();

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the full post, body and images included, with the fields parameter listing which
     * top-level fields the API should return.
     */
    private void getPost(){

        String feedURL ="https://www.googleapis.com/blogger/v3/blogs/460729028042591865/posts/"+ selectedPostID +"?fetchBody=true&fetchImages=true&fields=author%2Cblog%2Ccontent%2CcustomMetaData%2Cetag%2Cid%2Cimages%2Ckind%2Clabels%2Clocation%2Cpublished%2CreaderComments%2Creplies%2CselfLink%2Cstatus%2Ctitle%2CtitleLink%2Cupdated%2Curl&key=YOUR_API_KEY";
        Log.d(TAG,feedURL);

        // Volley's json object request
        JsonObjectRequest obj = new JsonObjectRequest(Request.Method.GET,
                feedURL, null, new com.android.volley.Response.Listener<JSONObject>() {

            public void onResponse(JSONObject response) {
                if (response != null) {
                    parseJsonFeed(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                // On a network or server error the postponed transition is still started, so the
                // screen is shown with the error toast.
                ActivityCompat.startPostponedEnterTransition(PostViewActivity.this);
            }
        });

        // add Volley's request to the request queue
        AppController.getInstance().addToRequestQueue(obj);
    }

    /**
     * Fills the views from the post JSON; any missing required field throws JSONException and ends
     * in the toast and transition start in the catch block.
     */
    @SuppressLint("SetTextI18n")
    private void parseJsonFeed(JSONObject response) {
        try {
            //Get title
            objTitle = response.getString("title");
            post_name.setText(Utils.HtmlText(objTitle));

            // Show the HTML view instead of the plain text one
            post_content.setVisibility(View.GONE);
            post_contentHTML.setVisibility(View.VISIBLE);

            //Get HTML template, falling back to a minimal page
            String formatedContent = "<!DOCTYPE html><html lang=\"en\">  <head>    <meta charset=\"utf-8\">  </head>  <body>    #content#   </body></html>";
            // Reads the whole post_format raw resource as the page template; if reading throws,
            // the minimal page above is kept.
            try (InputStream inputStream = getResources().openRawResource(R.raw.post_format)) {
                byte[] format = new byte[inputStream.available()];
                inputStream.read(format);
                formatedContent = new String(format);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // String.replace substitutes every #title# and #content# in the template, so the
            // template may use each more than once.
            formatedContent = formatedContent.replace("#title#", objTitle).replace("#content#", response.getString("content"));
            // The post HTML is loaded with no base URL, so the page is rendered from this string
            // and not fetched.
            post_contentHTML.loadDataWithBaseURL(null, formatedContent, "text/html", "UTF-8", null);

            // An empty post body hides both content views, leaving only the title, author and
            // date.
            if ((response.getString("content").length() <= 0)) {
                post_content.setVisibility(View.GONE);
                post_contentHTML.setVisibility(View.GONE);
            }

            // Get author JSON
            if (response.has("author")) {
                JSONObject author = response.getJSONObject("author");
                post_author.setText(author.getString("displayName"));
                getSupportActionBar().setSubtitle("By "+author.getString("displayName"));
                JSONObject authorImg = author.getJSONObject("image");
                Picasso.get().load(authorImg.getString("url")).into(profilePic);
            }

            // Get first image
            post_image = Utils.getFirstImage(response.getString("content"), false);

            // The post link backs both the share button and the open-in-browser button.
            objURL = response.getString("url");
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showShareIntent(PostViewActivity.this, objTitle, objURL);
                }
            });

            Button viewWeb = findViewById(R.id.btnViewWeb);
            viewWeb.setVisibility(View.VISIBLE);
            viewWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToUrl(Uri.parse(objURL));
                }
            });

            // Relative time stamp
            long timestampLong = Utils.rfc3339ToMillis(response.getString("published"));
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(timestampLong, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);


            timestamp.setText(timeAgo);

            // Runs after all text views are filled, because it may release the postponed
            // transition straight away when there is no image.
            loadConfig();

        } catch (JSONException e) {
            e.printStackTrace();
            // Show a simple Toast message upon failure
            Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            ActivityCompat.startPostponedEnterTransition(this);
        }
    }

    /**
     * Opens a link in a Custom Tab colored with the app's primary color, with share menu, page
     * title and fade animations.
     */
    private void goToUrl(Uri url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.primary));
        builder.addDefaultShareMenuItem();
        builder.setShowTitle(true);
        builder.setStartAnimations(this, android.R.anim.fade_in, android.R.anim.fade_out);
        builder.setExitAnimations(this, android.R.anim.fade_in, android.R.anim.fade_out);
        CustomTabsIntent customTabsIntent = builder.build();


        // CustomTabHelper picks a browser package that supports Custom Tabs; with none, a plain
        // view intent lets the system choose an app.
        String packageName = CustomTabHelper.getPackageNameToUse(this, url);
        if (packageName == null) {
            startActivity(new Intent(Intent.ACTION_VIEW, url));
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(this, url);
        }
    }

    /**
     * Loads the header image and reveals the screen afterwards; with no image the header view is
     * removed and the transition starts at once.
     */
    private void loadConfig() {
        if (post_image != null) {

            // Gives the header view the shared-element name "post_image" before it is filled, so a
            // matching transition can pair it.
            ViewCompat.setTransitionName(postImageView, "post_image");
            Picasso.get().load(post_image).into(postImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                    // The loaded drawable is cast to BitmapDrawable so its bitmap can feed
                    // Palette, which generates colors asynchronously and then calls applyPalette.
                    Bitmap bitmap = ((BitmapDrawable) postImageView.getDrawable())
                            .getBitmap();
                    Palette.Builder palette = new Palette.Builder(bitmap);
                    palette.generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            applyPalette(palette, postImageView);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // A failed image load still sets up the scroll fade and starts the transition,
                    // so the post is shown without a header image.
                    initScrollFade(postImageView);
                    ActivityCompat.startPostponedEnterTransition(PostViewActivity.this);
                }
            });
        } else {
            postImageView.setVisibility(View.GONE);
            ActivityCompat.startPostponedEnterTransition(this);
        }
    }

    /**
     * Called from page JavaScript on a WebView thread, so the layout change is posted to the UI
     * thread; the reported height is not read, and the view is given wrap-content height so it
     * re-measures to its content.
     */
    @android.webkit.JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            public void run() {
                post_contentHTML.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // After a configuration change the same script is run again so the WebView re-measures to
        // the new layout.
        post_contentHTML.loadUrl("javascript:window.BloggerCanvasBP.resize(document.body.getBoundingClientRect().height)");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the loaded post with an empty document when the activity is destroyed.
        post_contentHTML.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
    }

}
