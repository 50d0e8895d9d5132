/*
 * Test harness that plays the device and the rest of the app around PostViewActivity. start
 * launches the local Blogger server once per JVM and sets blogger.api before AppController builds
 * its request queue. openPost then launches the screen with the extras a post list would send.
 * waitFor pumps the Robolectric main looper until asynchronous work lands. boot replays the boot
 * broadcast through UpdateService, the alarm it sets and NetworkService, checking at each step
 * that the expected service was started.
 */
package com.app.infolokermedis;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.app.infolokermedis.app.AppController;
import com.app.infolokermedis.services.NetworkService;
import com.app.infolokermedis.services.UpdateService;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import blogger.BloggerServer;

/** Plays the host that the app is a part of: the post list that opens a post, and the phone. */
public class Host {
    private static BloggerServer server;

    /** Starts the Blogger stand-in once, points the app at it and creates Picasso's provider. */
    public static BloggerServer start() throws Exception {
        // The server lives in a static field, so later calls, including those from later tests in
        // the same JVM, reuse it and its port instead of opening another.
        if (server == null) {
            server = new BloggerServer(new File(System.getProperty("blogger.data", "stubs/blogger/posts.json")));
            System.setProperty(AppController.BLOGGER_API_PROPERTY, server.getUrl());
        }
        // Done on every call, not just the first, because each test gets a new application and
        // Picasso takes its context from this provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    public static ActivityController<PostViewActivity> openPost(String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostViewActivity.class)
                .putExtra("post_id", id).putExtra("post_title", title);
        return Robolectric.buildActivity(PostViewActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds; false when it still fails after the time. */
    public static boolean waitFor(long seconds, Callable<Boolean> condition) throws Exception {
        // With seconds 10 the deadline lies 10,000 ms ahead. Each round advances the looper's
        // clock 50 ms, then sleeps 10 ms of real time so that work on other threads, such as
        // Volley's network threads, can finish and post back.
        long deadline = System.currentTimeMillis() + seconds * 1000;
        while (!condition.call()) {
            // The deadline is checked only after the condition fails, so a condition true on the
            // first call gives true even with seconds 0.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Sends BOOT_COMPLETED and runs what it starts, up to NetworkService starting its sync;
     * returns the alarm that it fired on the way.
     */
    public static ScheduledAlarm boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(UpdateService.class);
        // The alarm is set asynchronously along the boot path, so this waits up to 10 s; if none
        // appears, the next line gives null and the line after it throws.
        waitFor(10, () -> alarms.peekNextScheduledAlarm() != null);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Sending the alarm's PendingIntent plays the alarm going off; whatever it reaches must
        // start NetworkService, or run below throws.
        alarm.operation.send();
        run(NetworkService.class);
        return alarm;
    }

    /** Starts the service that the app asked for last, as the phone would. */
    private static <T extends Service> void run(Class<T> service) throws Exception {
        // Idling first runs the posted work, such as delivering the broadcast, that leads to
        // startService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A missing intent or a different service stops the run, with the intent in the message to
        // show what was started instead.
        if (intent == null || !intent.getComponent().getClassName().equals(service.getName())) {
            throw new IllegalStateException(service.getSimpleName() + " was not started: " + intent);
        }
        // No flags and start id 1, as a service's first start would get.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }
}
