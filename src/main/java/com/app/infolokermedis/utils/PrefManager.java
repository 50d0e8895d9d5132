/*
 * Wraps the app's private "Blogsway" SharedPreferences with typed getters and setters for two
 * flags: whether the app is on its first launch and whether a label update is in process.
 */
package com.app.infolokermedis.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public PrefManager(Context context) {
        this._context = context;
        // Every PrefManager instance reads and writes the "Blogsway" file.
        pref = _context.getSharedPreferences("Blogsway", PRIVATE_MODE);
    }

    public void setFirstLaunched(boolean isFirstTime) {
        editor = pref.edit();
        editor.putBoolean("firstLaunched", isFirstTime);
        // commit writes synchronously before returning, and its result is ignored.
        editor.commit();
    }

    public Boolean getFirstLaunched() {
        // Defaults to true, so until setFirstLaunched is called the app counts as being on its
        // first launch.
        return pref.getBoolean("firstLaunched", true);
    }

    public void setCategoryUpdateInProcess(boolean update) {
        editor = pref.edit();
        editor.putBoolean("isCategoryUpdateInProcess", update);
        editor.commit();
    }

    public Boolean getCategoryUpdateInProcess() {
        return pref.getBoolean("isCategoryUpdateInProcess", false);
    }

}
