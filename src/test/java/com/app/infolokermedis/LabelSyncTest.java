/*
 * Checks the background label sync end to end against the local Blogger server, and BloggerDB's
 * counting on its own. The sync test boots the device and expects a wakeup alarm repeating every
 * half day. It then watches PrefManager's update-in-process flag rise and fall and waits for the
 * wakeful receiver's wake locks to be released. Last, it requires every sample label, including
 * those found only on the second page, to be stored exactly once.
 */
package com.app.infolokermedis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.util.SparseArray;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.app.infolokermedis.app.AppController;
import com.app.infolokermedis.app.Const;
import com.app.infolokermedis.database.BloggerDB;
import com.app.infolokermedis.utils.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LabelSyncTest {

    @Test
    public void syncsLabelsAfterBoot() throws Exception {
        Host.start();
        ScheduledAlarm alarm = Host.boot();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);

        final PrefManager prefs = AppController.getInstance().getPrefManger();
        // Waiting for the flag to turn true first keeps the next wait from passing before the sync
        // has even begun.
        assertTrue(Host.waitFor(20, prefs::getCategoryUpdateInProcess));
        assertTrue(Host.waitFor(60, () -> !prefs.getCategoryUpdateInProcess()));
        // the alarm's wake lock is released once paging ends
        final SparseArray<?> wakeLocks = ReflectionHelpers.getStaticField(WakefulBroadcastReceiver.class, "sActiveWakeLocks");
        assertTrue(Host.waitFor(10, () -> wakeLocks.size() == 0));

        // the sample's 12 posts take two pages; Sanitarian and Dokter Gigi stand on the second only
        assertTrue(Const.BLOGGER_MAX_POSTS < 12);
        BloggerDB db = new BloggerDB(RuntimeEnvironment.getApplication());
        for (String label : new String[]{"Perawat", "Jakarta", "Bidan", "Surabaya", "Dokter", "Apoteker", "Bandung",
                "Analis", "Radiografer", "Fisioterapis", "Gizi", "Sanitarian", "Dokter Gigi"}) {
            // Labels recur across posts, so requiring exactly 1, not at least 1, shows that each
            // name is stored once however often it appears.
            assertEquals(label, 1, db.getLabelCount(label));
        }
    }

    @Test
    public void countsStoredLabels() {
        BloggerDB db = new BloggerDB(RuntimeEnvironment.getApplication());
        // The apostrophe checks that the name survives as a bound value, and Ners checks that
        // matching is exact, not by prefix.
        assertEquals(0, db.getLabelCount("Ners' Corner"));
        db.addLabel("Ners' Corner");
        assertEquals(1, db.getLabelCount("Ners' Corner"));
        assertEquals(0, db.getLabelCount("Ners"));
    }
}
