/*
 * Stand-in for the print service of the print service app (package ru.a402d.rawbtprinter), a
 * separate program that drives a printer and is not rebuilt here. It reads each job's files as
 * that app would, keeps their bytes in place of printing them, and reports through the callbacks.
 */
package rawbt.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintServiceStandIn extends IRawBtPrintService.Stub {
    private final Context context;
    private final List<ICallback> callbacks = new CopyOnWriteArrayList<>();
    /** The bytes of each file printed, in order. */
    public final List<byte[]> printed = new CopyOnWriteArrayList<>();

    public PrintServiceStandIn(Context context) {
        this.context = context;
    }

    @Override
    public void registerCallback(ICallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(ICallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void printRawbtPrintJob(String job) throws RemoteException {
        JsonObject json = JsonParser.parseString(job).getAsJsonObject();
        String idJob = json.get("idJob").getAsString();
        JsonArray commands = json.getAsJsonArray("commands");
        for (int i = 0; i < commands.size(); i++) {
            String uri = commands.get(i).getAsJsonObject().get("uri").getAsString();
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                printed.add(in.readAllBytes());
            } catch (Exception e) {
                for (ICallback callback : callbacks) {
                    callback.onPrintError(idJob, "Can't read " + uri + ": " + e);
                }
                return;
            }
            for (ICallback callback : callbacks) {
                callback.onProgress(idJob, (i + 1f) / commands.size());
            }
        }
        for (ICallback callback : callbacks) {
            callback.onPrintSuccess(idJob);
        }
    }
}
