package ru.a402d.autoprint;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rawbt.api.RawbtApiHelper;
import rawbt.sdk.PrintServiceStandIn;
import ru.a402d.autoprint.dao.EntityDir;

/** The host's part, as a phone does it: the print service app, grants, the database off the main thread. */
final class Host {
    /**
     * A single thread runs database calls in submission order. It is static, so every test in the
     * run shares it.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the print service app, with the stand-in answering its bind. */
    static PrintServiceStandIn installPrintApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = RawbtApiHelper.SERVICE_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(info);
        PrintServiceStandIn printService = new PrintServiceStandIn(app());
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(RawbtApiHelper.SERVICE_PACKAGE, "PrintService"), printService);
        return printService;
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Blocks until the call finishes. An exception thrown inside reaches the caller wrapped in
     * ExecutionException.
     */
    static <T> T onWorker(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }

    static List<EntityDir> storedDirs() throws Exception {
        return onWorker(() -> App.getDatabase().dirDao().getAll());
    }

    /**
     * Stores a row with both events on and an empty mask. The name is the text after the last
     * slash, for example Scans for /sdcard/Scans.
     */
    static EntityDir store(String path, boolean on) throws Exception {
        EntityDir dir = new EntityDir();
        dir.path = path;
        dir.name = path.substring(path.lastIndexOf('/') + 1);
        dir.on_off = on;
        dir.eventCloseWrite = true;
        dir.eventMoveTo = true;
        dir.maskStartWith = "";
        onWorker(() -> {
            App.getDatabase().dirDao().insert(dir);
            return null;
        });
        List<EntityDir> stored = storedDirs();
        // Returns the last row from getAll as the one just inserted, which carries the generated
        // id. This relies on getAll listing rows in insertion order.
        return stored.get(stored.size() - 1);
    }

    static void update(EntityDir dir) throws Exception {
        onWorker(() -> {
            App.getDatabase().dirDao().update(dir);
            return null;
        });
    }

    /** Lets the screen's or service's worker and the main looper run what each hands the other. */
    static void settle(ExecutorService executor) throws Exception {
        // Each round idles the main looper, then waits on an empty task, which completes after
        // tasks queued ahead of it when the executor runs tasks in order. Four rounds cover
        // hand-off chains up to four deep, such as worker to main to worker.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            executor.submit(() -> { }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
