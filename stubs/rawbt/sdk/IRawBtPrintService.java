/*
 * Stand-in for the print service app's SDK (package ru.a402d.rawbtprinter), its maker's and not
 * served by any registry here: written from AutoPrintService's calls alone.
 */
package rawbt.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The print service app's service; shaped as an AIDL interface with a local Stub. */
public interface IRawBtPrintService extends IInterface {
    String DESCRIPTOR = "rawbt.sdk.IRawBtPrintService";

    void registerCallback(ICallback callback) throws RemoteException;

    void unregisterCallback(ICallback callback) throws RemoteException;

    /** Takes a job as RawbtPrintJob.GSON() writes it. */
    void printRawbtPrintJob(String job) throws RemoteException;

    abstract class Stub extends Binder implements IRawBtPrintService {
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRawBtPrintService asInterface(IBinder binder) {
            return binder == null ? null : (IRawBtPrintService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
