/*
 * Binder interface with a single call, startSync, in the shape of an AIDL-generated stub. A local
 * service subclasses Stub and implements startSync, while onTransact decodes incoming transactions
 * by code and invokes it.
 */
package cn.com.ralvilix.hq;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ZxgLocalSyncInterface extends IInterface {

    void startSync();

    abstract class Stub extends Binder implements ZxgLocalSyncInterface {
        /**
         * enforceInterface checks this descriptor on each startSync call, and
         * INTERFACE_TRANSACTION returns it, so a caller has to write the same string at the head
         * of its request.
         */
        private static final String DESCRIPTOR = "cn.com.ralvilix.hq.IZxgLocalSyncInterface";
        private static final int TRANSACTION_startSync = Stub.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Any code other than INTERFACE_TRANSACTION and TRANSACTION_startSync falls through to
         * Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startSync: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startSync();
                    // Writing no exception lets the caller's reply reading treat the call as
                    // successful.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

}
