package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Handle the Application Update status
 */
class AppUpdateStatus {

    // Settings name for SharePreferences
    private static final String SharedPreferencesName = "appupdate";

    /**
     * Set New Update App Vision
     * @param c Context
     * @param appVision New App Vision
     */
    static void setNewAppVision(Context c, String appVision) {
        // Stored under the key "nVISION" in the "appupdate" file. apply() writes to disk in the
        // background, but getNewAppVision sees the new value at once.
        SharedPreferences settings = c.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("nVISION", appVision);
        editor.apply();
    }

    /**
     * Get the New Update App Vison
     * @param c Context
     * @return String, New Update App Vision
     */
    static String getNewAppVision(Context c) {
        // The same file the setter writes. An empty string means no version has been saved yet.
        SharedPreferences settings = c.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        return settings.getString("nVISION","");
    }

}
