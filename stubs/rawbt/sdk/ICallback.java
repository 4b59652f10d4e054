/*
 * Stand-in for the print service app's SDK (package ru.a402d.rawbtprinter), its maker's and not
 * served by any registry here: written from AutoPrintService's calls alone.
 */
package rawbt.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** How the print service app reports on a job; shaped as an AIDL interface with a local Stub. */
public interface ICallback extends IInterface {
    void onPrintSuccess(String idJob) throws RemoteException;

    void onPrintError(String idJob, String errorMsg) throws RemoteException;

    void onPrintCancel(String idJob) throws RemoteException;

    void onProgress(String idJob, float progress) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
