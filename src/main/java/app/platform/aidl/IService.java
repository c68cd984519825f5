/*
 * Declares a remote service interface and a Proxy that turns each call into a synchronous Binder
 * transaction on a wrapped IBinder. Every Proxy method follows the same path. It obtains request
 * and reply Parcels, writes the interface token, writes the arguments in a fixed order and calls
 * transact with a numeric code. It then rethrows any remote exception through readException, reads
 * the result and recycles both Parcels in finally. Callbacks travel the other way as
 * IServiceResponse binders written into the request, which the remote side can call through
 * onResponse.
 */
package app.platform.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.platformsdk.aidl.BDPlatformUserAidl;
import com.baidu.platformsdk.aidl.GameSetting;
import com.baidu.platformsdk.aidl.OrderInfo;

public interface IService extends IInterface
{



    public void initGame(GameSetting setting, IServiceResponse response) throws RemoteException;

    public void registerResponse(IServiceResponse response) throws RemoteException;

    public void placeOrder(OrderInfo info,String orderBizExtra,IServiceResponse response) throws RemoteException;

    public boolean isLoggedIn() throws RemoteException;

    public void logout() throws RemoteException;

    public BDPlatformUserAidl getUserInfo() throws RemoteException;

    public boolean isSessionValid() throws RemoteException;

    public void reportEvent(String eventName, String extraInfo) throws RemoteException;

    public boolean hasPendingOrder() throws RemoteException;

    public String getChannelId() throws RemoteException;

    public String getUserId() throws RemoteException;

    abstract class Stub extends Binder implements IService
    {
        public static final int DEFAULT_CODE = 0;


        /**
         * Client-side implementation that forwards each IService call across the process boundary
         * through remote and keeps no other state. If the remote process has died, transact throws
         * a RemoteException to the caller.
         */
        public static class Proxy implements IService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void initGame(GameSetting setting, IServiceResponse response) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // Written first so the receiving side can check which interface the request is
                    // for; every method here sends the same token string.
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    // The 1 is a presence flag telling the reader a parcelable follows. setting
                    // must not be null, because writeToParcel is called on it directly and throws
                    // NullPointerException before any transaction.
                    _data.writeInt(1);
                    setting.writeToParcel(_data, 0);
                    // The cast requires response to be an IServiceResponse.Stub or null, and any
                    // other IServiceResponse implementation throws ClassCastException. Writing the
                    // stub's binder lets the remote side call back into this process.
                    _data.writeStrongBinder((IServiceResponse.Stub) response);
                    // The code selects the remote method. Flags 0 make the call two-way, so this
                    // thread blocks until the remote side has written its reply.
                    remote.transact(4, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, so a failing
                    // remote call surfaces here instead of returning normally.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws; neither may be touched afterwards.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void registerResponse(IServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    _data.writeStrongBinder((IServiceResponse.Stub) response);
                    // Sends nothing but the callback binder, under code 14.
                    remote.transact(14, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void placeOrder(OrderInfo info,String orderBizExtra,IServiceResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    // Argument order is the wire format: the presence flag, the order parcelable,
                    // orderBizExtra, then the callback binder, and the receiver must read them in
                    // exactly this order. orderBizExtra may be null because writeString accepts
                    // null.
                    _data.writeInt(1);
                    info.writeToParcel(_data, 0);
                    _data.writeString(orderBizExtra);
                    _data.writeStrongBinder((IServiceResponse.Stub) response);
                    remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isLoggedIn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // The reply carries the boolean as an int, and any non-zero value counts as
                    // true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getChannelId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String channelId;
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    // readString yields null if the remote side wrote a null string.
                    channelId = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return channelId;
            }

            @Override
            public String getUserId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSessionValid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean isValid;
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    isValid = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return isValid;
            }

            @Override
            public BDPlatformUserAidl getUserInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BDPlatformUserAidl userInfo;
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    remote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    // The remote side writes an int presence flag before the user object. A 0
                    // gives null here, and anything else means a BDPlatformUserAidl follows, built
                    // by its CREATOR from the rest of the reply.
                    if (0 != _reply.readInt()) {
                        userInfo = BDPlatformUserAidl.CREATOR.createFromParcel(_reply);
                    } else {
                        userInfo = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return userInfo;
            }

            @Override
            public void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    // Sends no arguments and reads no result, but still waits for the reply so
                    // remote exceptions reach the caller.
                    remote.transact(23, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public boolean hasPendingOrder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean hasPendingOrder;
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    remote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    hasPendingOrder = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return hasPendingOrder;
            }

            @Override
            public void reportEvent(String eventName, String extraInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.baidu.platformsdk.aidl.IService");
                    // Either string may be null. They are written in this order and must be read
                    // in the same order.
                    _data.writeString(eventName);
                    _data.writeString(extraInfo);
                    remote.transact(25, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


        }
    }
}
