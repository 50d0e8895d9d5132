/*
 * Plain JVM checks of Utils' text helpers: turning HTML into summary text, joining labels,
 * choosing a post's first usable image with a sized placeholder fallback, and reading RFC 3339
 * times.
 */
package com.app.infolokermedis.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class UtilsTest {
    private static final String SMALL = "https://placeholdit.imgix.net/~text?txtsize=40&txt=No+Image&w=200&h=200&txttrack=0";
    private static final String LARGE = "https://placeholdit.imgix.net/~text?txtsize=40&txt=No+Image&w=600&h=480&txttrack=0";

    @Test
    public void makesSummariesAndLabelText() {
        // Tags are dropped, runs of spaces and line breaks become single spaces, and the result is
        // cut at the limit: 9 characters of Nurse wanted give Nurse wan.
        assertEquals("Nurse wanted in Jakarta", Utils.getSummaryFromHTML("<p>Nurse   wanted</p>\n<p>in <b>Jakarta</b></p>", 100));
        assertEquals("Nurse wan", Utils.getSummaryFromHTML("<p>Nurse wanted</p>", 9));
        // The output puts a space after the separator, so a plain comma yields Perawat, Jakarta.
        assertEquals("Perawat, Jakarta", Utils.join(Arrays.asList("Perawat", "Jakarta"), ","));
    }

    @Test
    public void joinsNoLabelsToNothing() {
        assertEquals("", Utils.join(null, ","));
        assertEquals("", Utils.join(Collections.<String>emptyList(), ","));
    }

    @Test
    public void findsFirstImageOrPlaceholder() {
        // Every image before the expected one comes from an ad or feed host or lies under an ads
        // path, so the first ordinary image is the one kept.
        assertEquals("https://img.example/post.png", Utils.getFirstImage("<img src='https://ad.doubleclick.net/a.gif'>"
                + "<img src='https://feeds.feedburner.com/f.gif'><img src='https://feedsportal.com/x.gif'>"
                + "<img src='https://img.example/ads/banner.png'><img src='https://img.example/post.png'>", false));
        // With true as the second argument, an image on an ads host is passed over for one under
        // wp-content/uploads.
        assertEquals("https://img.example/wp-content/uploads/nurse.png", Utils.getFirstImage(
                "<img src='https://ads.example/a.png'><img src='https://img.example/wp-content/uploads/nurse.png'>", true));
        // The boolean also picks the placeholder size: false gives 200 by 200, true 600 by 480,
        // for null HTML and for HTML with no image alike.
        assertEquals(SMALL, Utils.getFirstImage(null, false));
        assertEquals(LARGE, Utils.getFirstImage(null, true));
        assertEquals(LARGE, Utils.getFirstImage("<p>No image here</p>", true));
    }

    @Test
    public void readsRfc3339Times() {
        // The -07:00 offset puts the instant seven hours later in UTC, and the expected value is
        // that UTC instant in epoch milliseconds; text that does not parse gives 0.
        assertEquals(1312253880000L, (long) Utils.rfc3339ToMillis("2011-08-01T19:58:00-07:00"));
        assertEquals(0L, (long) Utils.rfc3339ToMillis("yesterday"));
    }
}
