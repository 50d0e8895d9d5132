/*
 * Drives PostViewActivity through Host against the local Blogger server and checks what a user
 * sees and can do. It covers the loaded post's title, author, date and HTML, the header image and
 * toolbar fading, sharing, and opening the post in a browser or Custom Tab. It also covers
 * following links inside the content, leaving through the return transition, surviving recreation
 * from saved state, and posts with faults in their data. Every test first waits through shown,
 * because the post arrives asynchronously over Volley; setUp starts or reuses the server and keeps
 * its base URL for checking image addresses.
 */
package com.app.infolokermedis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.app.infolokermedis.app.AppController;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PostViewActivityTest {
    /**
     * Titles of posts 1 and 2 in the sample data, and the address of post 2; followsLinks needs
     * the title from the data, because the screen it starts gets it from the lookup, not from
     * here.
     */
    private static final String NURSE_POST = "Lowongan Perawat RS Sehat Jakarta";
    private static final String MIDWIFE_POST = "Lowongan Bidan Klinik Surabaya";
    private static final String MIDWIFE_URL = "https://postsite.example/2025/11/bidan-surabaya.html";

    private String api;

    @Before
    public void setUp() throws Exception {
        api = Host.start().getUrl();
    }

    /** Waits until the post's answer has reached the screen. */
    private static PostViewActivity shown(ActivityController<PostViewActivity> controller) throws Exception {
        // The title view stays empty until the post's answer is bound, so its length marks
        // arrival; an answer that never comes fails the test after 10 s.
        final TextView title = controller.get().findViewById(R.id.title);
        assertTrue(Host.waitFor(10, () -> title.length() > 0));
        return controller.get();
    }

    @Test
    public void readsPost() throws Exception {
        PostViewActivity activity = shown(Host.openPost("1", NURSE_POST));
        // Robolectric builds the manifest's application, so AppController.onCreate has set the
        // static instance to it.
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(NURSE_POST, toolbar.getTitle().toString());
        assertEquals(NURSE_POST, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("By Admin Loker", toolbar.getSubtitle());
        assertEquals("Admin Loker", ((TextView) activity.findViewById(R.id.post_author)).getText());
        // Only the year is checked, which leaves the date's format and time zone free.
        assertTrue(((TextView) activity.findViewById(R.id.timestamp)).getText().toString().contains("2025"));
        // Robolectric records the last loadDataWithBaseURL call, so this reads the HTML page the
        // activity built around the content, with the post title in its title element.
        String html = shadowOf((WebView) activity.findViewById(R.id.descriptionHTML)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<title>" + NURSE_POST + "</title>") && html.contains("RS Sehat is hiring nurses."));

        // the content's first image heads the post, and the toolbar fades in over it with scrolling
        assertEquals(api + "/image.png", ReflectionHelpers.getField(activity, "post_image"));
        final ImageView header = activity.findViewById(R.id.image);
        final ImageView profilePic = activity.findViewById(R.id.profilePic);
        // Both images load asynchronously, so this polls; the alpha of 0 shows that the background
        // starts fully transparent while the header is on view.
        assertTrue(Host.waitFor(10, () -> header.getDrawable() != null && profilePic.getDrawable() != null
                && ((ColorDrawable) toolbar.getBackground()).getAlpha() == 0));
        // The background keeps the primary color with only its alpha lowered, so forcing the alpha
        // byte to 0xFF gives back the full color: a color 0x00C0FFEE becomes 0xFFC0FFEE.
        assertEquals(activity.getColor(R.color.primary), ((ColorDrawable) toolbar.getBackground()).getColor() | 0xFF000000);
    }

    @Test
    public void sharesPost() throws Exception {
        PostViewActivity activity = shown(Host.openPost("2", MIDWIFE_POST));
        activity.findViewById(R.id.fab).performClick();
        // Robolectric records the started intent without launching anything, so no chooser or
        // receiving app has to exist.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MIDWIFE_POST + " " + MIDWIFE_URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void opensPostOnWeb() throws Exception {
        PostViewActivity activity = shown(Host.openPost("2", MIDWIFE_POST));
        View viewWeb = activity.findViewById(R.id.btnViewWeb);
        assertEquals(View.VISIBLE, viewWeb.getVisibility());

        viewWeb.performClick();
        // With no browser offering Custom Tabs, the click falls back to a plain ACTION_VIEW with
        // no package, leaving the choice of app to the system.
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        assertEquals(MIDWIFE_URL, plain.getDataString());
        assertNull(plain.getPackage());

        // a browser that opens the link and serves Custom Tabs
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MIDWIFE_URL)), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "org.example.browser";
        tabs.serviceInfo.name = "Tabs";
        packages.addResolveInfoForIntent(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                .setPackage("org.example.browser"), tabs);

        viewWeb.performClick();
        // This time the click goes through CustomTabsIntent, which pins the intent to the
        // browser's package and always adds the EXTRA_SESSION extra that marks a Custom Tab.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(MIDWIFE_URL, tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void followsLinks() throws Exception {
        final PostViewActivity activity = shown(Host.openPost("1", NURSE_POST));
        WebView content = activity.findViewById(R.id.descriptionHTML);
        // The client the activity installed is called directly, so link handling is tested without
        // loading a page.
        WebViewClient client = shadowOf(content).getWebViewClient();

        // A post-site link is taken over (true), and the post behind it has to be found on the
        // server first, so the new screen's start comes later and is awaited; its id and title
        // come from that lookup.
        assertTrue(client.shouldOverrideUrlLoading(content, MIDWIFE_URL));
        assertTrue(Host.waitFor(10, () -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2", post.getStringExtra("post_id"));
        assertEquals(MIDWIFE_POST, post.getStringExtra("post_title"));

        // No post in the data has this path, so the lookup finds nothing and an error dialog
        // appears instead of a new screen; this call uses the WebResourceRequest overload.
        assertTrue(client.shouldOverrideUrlLoading(content, request("https://postsite.example/2025/01/closed.html")));
        assertTrue(Host.waitFor(10, () -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.post_error_title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.post_error_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // A link to another site is also taken over but handed straight to the system with
        // ACTION_VIEW, with no lookup, so no wait is needed.
        assertTrue(client.shouldOverrideUrlLoading(content, request("https://other.example/page.html")));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page.html", browser.getDataString());
    }

    private static WebResourceRequest request(final String url) {
        // Every method of the proxy returns the parsed Uri, which fits getUrl; a method with
        // another return type would throw ClassCastException if called.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void leavesPost() throws Exception {
        PostViewActivity activity = shown(Host.openPost("2", MIDWIFE_POST));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The alpha is set to 0, as a scrolled-up header leaves it, so the final check shows that
        // leaving brings it back.
        toolbar.getBackground().setAlpha(0);
        // The navigation button has no view id to find it by here, so it is found as the toolbar's
        // ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());

        Transition leaving = activity.getWindow().getReturnTransition();
        // Transition keeps its listeners in the private mListeners list; ending the transition by
        // hand through each of them plays what the window would do when the animation ends.
        List<Transition.TransitionListener> listeners = ReflectionHelpers.getField(leaving, "mListeners");
        for (Transition.TransitionListener listener : listeners) {
            listener.onTransitionEnd(leaving);
        }
        // 255 is fully opaque: the background is restored once the return transition ends.
        assertEquals(255, toolbar.getBackground().getAlpha());
    }

    @Test
    public void keepsPostAcrossRecreation() throws Exception {
        ActivityController<PostViewActivity> first = Host.openPost("2", MIDWIFE_POST);
        shown(first);
        Bundle state = new Bundle();
        // saveInstanceState runs the activity's onSaveInstanceState into this bundle, so both keys
        // are written by the activity itself.
        first.saveInstanceState(state);
        assertEquals("2", state.getString("post_id"));
        assertEquals(MIDWIFE_POST, state.getString("post_title"));

        // recreated from the saved state alone: the intent names no post
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostViewActivity.class).putExtra("post_title", "");
        PostViewActivity activity = shown(Robolectric.buildActivity(PostViewActivity.class, intent).setup(state));
        assertEquals(MIDWIFE_POST, ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // the content is measured again through the JavaScript bridge
        WebView content = activity.findViewById(R.id.descriptionHTML);
        // A configuration change makes the activity load a javascript: URL that asks the page to
        // report its size through the BloggerCanvasBP interface.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(shadowOf(content).getLastLoadedUrl().startsWith("javascript:window.BloggerCanvasBP.resize("));
        // A finished page load triggers the same request, so both paths reach the bridge.
        shadowOf(content).getWebViewClient().onPageFinished(content, "about:blank");
        assertTrue(shadowOf(content).getLastLoadedUrl().startsWith("javascript:window.BloggerCanvasBP.resize("));
        // The height is first pinned to 1, so a later WRAP_CONTENT can only come from resize.
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        ((PostViewActivity) shadowOf(content).getJavascriptInterface("BloggerCanvasBP")).resize(300);
        // The activity registered itself as the BloggerCanvasBP interface, so calling resize on it
        // plays the page's answer; the layout change is applied asynchronously, hence the wait.
        assertTrue(Host.waitFor(10, () -> content.getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Whether the enter transition that onCreate postponed has been started. */
    private static boolean entered(PostViewActivity activity) {
        // mIsEnterPostponed stays true from postponeEnterTransition until
        // startPostponedEnterTransition, so its negation tells whether the entrance was let go.
        return !(Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mActivityTransitionState"), "mIsEnterPostponed");
    }

    @Test
    public void showsMistakesInPosts() throws Exception {
        // a draft lacks its URL
        PostViewActivity draft = shown(Host.openPost("12", "Draft"));
        assertTrue(Host.waitFor(10, () -> ShadowToast.getLatestToast() != null));
        // Post 12 gives the generic unknown_error toast, yet its postponed entrance must still
        // start, or the screen would never enter.
        assertEquals(draft.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(entered(draft));

        // the header image is missing on the server: the post still enters, with the scroll fade
        PostViewActivity noImage = shown(Host.openPost("3", "Dokter Umum Puskesmas"));
        final Toolbar toolbar = noImage.findViewById(R.id.toolbar);
        // The failed image load must still start the entrance and set the toolbar's alpha to 0;
        // the condition waits for both together.
        assertTrue(Host.waitFor(10, () -> entered(noImage) && ((ColorDrawable) toolbar.getBackground()).getAlpha() == 0));

        // Post 11 is expected to have no content, so both the plain and the HTML content views are
        // hidden rather than shown empty.
        PostViewActivity empty = shown(Host.openPost("11", "Bidan Desa"));
        assertEquals(View.GONE, empty.findViewById(R.id.description).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.descriptionHTML).getVisibility());
    }
}
