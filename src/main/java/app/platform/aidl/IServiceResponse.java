/*
 * Receives callbacks from a remote process: Stub registers itself under a descriptor string and
 * unpacks each incoming transaction into an onResponse call.
 */
package app.platform.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceResponse extends IInterface {
    void onResponse(int resultCode, String event, String data);

    abstract class Stub extends Binder implements IServiceResponse {
        private static final String DESCRIPTOR = "com.baidu.platformsdk.aidl.IServiceResponse";
        private static final int TRANSACTION_onResponse = 1;

        public IBinder asBinder() {
            return this;
        }

        /**
         * attachInterface makes queryLocalInterface on this binder return this object for the same
         * descriptor.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResponse: {
                    // Fails the call if the sender wrote a different interface token. After that
                    // the int and the two strings are read in the order the sender wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode;
                    resultCode = data.readInt();
                    String event = data.readString();
                    String eventData = data.readString();
                    // When the call comes from another process, onResponse runs on a binder thread
                    // of this process, not on the main thread.
                    this.onResponse(resultCode, event, eventData);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }
}
