/*
 * Runnable demo rather than a check: it opens one post on the local Blogger server and prints what
 * the screen shows. It then replays a boot and prints every label the sync stored, in insertion
 * order. It asserts nothing, so a wait that runs out just goes on and prints whatever state was
 * reached by then.
 */
package com.app.infolokermedis;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.infolokermedis.app.AppController;
import com.app.infolokermedis.database.BloggerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the host for one post (-Dpost=ID, 1 by default) and for the label sync on
 * the Blogger stand-in's data (-Dblogger.data=FILE, stubs/blogger/posts.json by default).
 * Not a test: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        System.out.println("Blogger stand-in at " + Host.start().getUrl());
        final PostViewActivity screen = Host.openPost(System.getProperty("post", "1"), "Opening...").get();
        final TextView title = screen.findViewById(R.id.title);
        // post_image is awaited as well as the title, so the Header line does not print null
        // merely because the content was not read yet; the wait's result is ignored.
        Host.waitFor(10, () -> title.length() > 0 && ReflectionHelpers.getField(screen, "post_image") != null);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        WebView content = screen.findViewById(R.id.descriptionHTML);
        System.out.println("Toolbar:   " + toolbar.getTitle() + " / " + toolbar.getSubtitle());
        System.out.println("Title:     " + title.getText());
        System.out.println("Author:    " + ((TextView) screen.findViewById(R.id.post_author)).getText());
        System.out.println("Time:      " + ((TextView) screen.findViewById(R.id.timestamp)).getText());
        System.out.println("Content:   " + (content.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Header:    " + ReflectionHelpers.getField(screen, "post_image"));
        // With no loadDataWithBaseURL call recorded, as for a post without content, this prints
        // none instead of throwing on null.
        System.out.println("HTML:      " + (shadowOf(content).getLastLoadDataWithBaseURL() == null ? "none"
                : shadowOf(content).getLastLoadDataWithBaseURL().data));

        Host.boot();
        // The first wait covers the sync's start and the second its end, so the query below sees
        // the finished table.
        Host.waitFor(60, () -> AppController.getInstance().getPrefManger().getCategoryUpdateInProcess());
        Host.waitFor(60, () -> !AppController.getInstance().getPrefManger().getCategoryUpdateInProcess());
        StringBuilder labels = new StringBuilder();
        // A new BloggerDB opens the same blogger.db file the sync wrote; ORDER BY id lists names
        // in the order they were stored.
        try (Cursor cursor = new BloggerDB(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name FROM labels ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                // The separator goes only before the second and later names, giving Perawat,
                // Jakarta and so on.
                labels.append(labels.length() > 0 ? ", " : "").append(cursor.getString(0));
            }
        }
        System.out.println("Labels after the sync: " + labels);
    }
}
