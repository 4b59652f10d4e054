/*
 * Watches one directory for a stored EntityDir and passes suitable finished files to
 * AutoPrintService for printing. onEvent keeps only close-after-write and moved-in events that are
 * enabled for the entry. It then filters by name prefix and a fixed list of extensions, waits 500
 * ms, and calls the service's doprint with a file Uri and the file name. The service is held
 * through a WeakReference, so the observer does not keep it alive and stops forwarding once the
 * service is collected.
 */
package ru.a402d.autoprint;

import android.net.Uri;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

import ru.a402d.autoprint.dao.EntityDir;

public class MyFileObserver extends FileObserver {

    private final EntityDir entityDir;
    private final WeakReference<AutoPrintService> handler;

    private static final String TAG = "MyFileObserver";

    /**
     * Uses the FileObserver(File, int) constructor, which exists from API 29; the other
     * constructor passes the path as a String.
     */
    MyFileObserver(EntityDir entityDir, AutoPrintService handler) {

        super(new File(entityDir.path), FileObserver.ALL_EVENTS);
        this.entityDir = entityDir;
        this.handler = new WeakReference<>(handler);
        Log.d(TAG, "Observer created");
    }


    MyFileObserver(EntityDir entityDir, AutoPrintService handler, boolean isOld) {

        // isOld only appears in the log.
        super(entityDir.path, FileObserver.ALL_EVENTS);
        this.entityDir = entityDir;
        this.handler = new WeakReference<>(handler);
        Log.d(TAG, "Observer created isOld = " + isOld);
    }


    @Override
    protected void finalize() {
        Log.d(TAG, "Observer Destroyed");
        super.finalize();
    }

    /**
     * FileObserver delivers events on its own background thread, so the sleep below does not block
     * the UI.
     */
    @Override
    public void onEvent(int event, String file) {
        // The file name is null for events that concern the watched directory itself.
        if (null == file) {
            return;
        }

        // The event must equal CLOSE_WRITE or MOVED_TO exactly, and that type must be enabled on
        // the entry; any other value returns here.
        if (!((event == FileObserver.CLOSE_WRITE && entityDir.eventCloseWrite) || ((event == FileObserver.MOVED_TO) && entityDir.eventMoveTo)))
            return;

        Log.d(TAG, "event: " + getEventString(event) + " file: [" + file + "]");

        String lowerFname = file.toLowerCase();
        // By default dot-files are skipped. A non-empty mask replaces that check and is compared
        // case-sensitively with the original name: mask "scan" accepts "scan1.pdf" but rejects
        // "Scan1.pdf".
        boolean startsWith = !lowerFname.startsWith(".");
        if (entityDir.maskStartWith.length() > 0) {
            startsWith = file.startsWith(entityDir.maskStartWith);
        }

        // The extension check uses the lower-cased name, so "Doc.PDF" is accepted.
        if (startsWith && (
                lowerFname.endsWith(".txt") ||
                        lowerFname.endsWith(".pdf") ||
                        lowerFname.endsWith(".png") ||
                        lowerFname.endsWith(".jpg") ||
                        lowerFname.endsWith(".jpeg") ||
                        lowerFname.endsWith(".webp") ||
                        lowerFname.endsWith(".prn")
        )
        ) {
            try {
                // Waits 500 ms on the observer thread before handing the file to the service;
                // later events queue behind this wait.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Uri url = Uri.fromFile(new File(entityDir.path, file));

            // If the service has already been collected, the event is dropped.
            AutoPrintService ref = handler.get();
            if (ref != null) {
                ref.doprint(url, file);
            }

        }
    }

    /**
     * Maps single event constants to names for the log; combined flags or unknown values print as
     * "UNKNOWN - " followed by the number.
     */
    private static String getEventString(int event) {
        switch (event) {
            case FileObserver.ACCESS:
                return "ACCESS";
            case FileObserver.MODIFY:
                return "MODIFY";
            case FileObserver.ATTRIB:
                return "ATTRIB";
            case FileObserver.CLOSE_WRITE:
                return "CLOSE_WRITE";
            case FileObserver.CLOSE_NOWRITE:
                return "CLOSE_NOWRITE";
            case FileObserver.OPEN:
                return "OPEN";
            case FileObserver.MOVED_FROM:
                return "MOVED_FROM";
            case FileObserver.MOVED_TO:
                return "MOVED_TO";
            case FileObserver.CREATE:
                return "CREATE";
            case FileObserver.DELETE:
                return "DELETE";
            case FileObserver.DELETE_SELF:
                return "DELETE_SELF";
            case FileObserver.MOVE_SELF:
                return "MOVE_SELF";
        }
        return "UNKNOWN - " + event;
    }
}
