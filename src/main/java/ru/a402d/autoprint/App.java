/*
 * Builds one Room database when the process starts and hands it out through a static getter, so
 * code without a Context can reach it.
 */
package ru.a402d.autoprint;

import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import ru.a402d.autoprint.dao.AppDatabase;

public class App extends MultiDexApplication {
    static final String TAG = "AutoPrintApp";

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate_start");
        super.onCreate();
        database = Room.databaseBuilder(this, AppDatabase.class, "database").build();
        Log.d(TAG, "onCreate_end");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate");
    }

    /**
     * Null until onCreate has run; there is one database for the whole process.
     */
    private static AppDatabase database;
    public static AppDatabase getDatabase() {
        return database;
    }

}
