/*
 * Keeps one boolean, whether autoprint is on, in private shared preferences. The constructor loads
 * it with the given context, and the setter writes it back only when it changes.
 */
package ru.a402d.autoprint;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public class AppSettings {
    private final static String APP_PREFERENCES = "autoprint_settings";
    private final static String APP_PREFERENCES_SERVICE_AUTOPRINT = "SERVICE_AUTOPRINT";

    private SharedPreferences mSettings = null;
    private boolean serviceAutoPrint;

    public boolean isServiceAutoPrint() {
        return serviceAutoPrint;
    }

    /**
     * Writes only on a real change; commit is synchronous, so the value is on disk before this
     * returns.
     */
    public void setServiceAutoPrint(boolean serviceAutoPrint) {
        if (this.serviceAutoPrint != serviceAutoPrint) {
            this.serviceAutoPrint=serviceAutoPrint;
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(APP_PREFERENCES_SERVICE_AUTOPRINT, this.serviceAutoPrint);
            editor.commit();
        }
    }

    public AppSettings(Context context) {
        // loading persistent app settings whithout service here
        // (because it can be a service that starting on phone boot without activity at front)
        try {
            Objects.requireNonNull(context);
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
            // Defaults to false, so autoprint stays off until it is enabled; if loading throws,
            // the field keeps false as well.
            serviceAutoPrint = mSettings.getBoolean(APP_PREFERENCES_SERVICE_AUTOPRINT, false);
        }catch (Exception ignored){};
    }
}
