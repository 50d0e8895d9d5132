/*
 * Chooses which installed app should show a URL in a Custom Tab. It collects every package with an
 * activity for ACTION_VIEW on that URL and lets CustomTabsClient choose among those that also
 * offer the Custom Tabs service.
 */
package com.app.infolokermedis.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

public class CustomTabHelper {

    /**
     * The package of a browser that opens the URL and serves Custom Tabs, the default browser
     * first; null when there is none.
     */
    public static String getPackageNameToUse(Context context, Uri url) {
        List<String> packages = new ArrayList<>();
        // Flags 0 applies no MATCH_DEFAULT_ONLY filter, so every activity that can view the URL is
        // listed.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, url), 0)) {
            packages.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, packages);
    }
}
