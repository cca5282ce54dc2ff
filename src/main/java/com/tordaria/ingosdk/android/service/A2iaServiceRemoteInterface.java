/*
 * Defines the binder contract for the service: five calls that move a process id, an int start
 * time and a folder path between processes. Stub runs in the service and turns incoming
 * transactions into method calls, while Proxy runs in the client and turns method calls into
 * transactions on a remote IBinder. Both sides rely on the same descriptor string and transaction
 * codes, and Proxy writes arguments in the order Stub reads them. When a transaction is not
 * handled, Proxy falls back to a process-wide default implementation if one was registered.
 */
package com.tordaria.ingosdk.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface A2iaServiceRemoteInterface extends IInterface {
    public static abstract class Stub extends Binder implements A2iaServiceRemoteInterface {
        /**
         * Interface token that Proxy writes and Stub checks, and the literal copies inside Stub
         * must stay identical to it.
         */
        private static final String DESCRIPTOR = "com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface";

        /**
         * Proxy.transact and Stub.onTransact match calls by these codes, so renumbering one side
         * alone sends calls to the wrong method.
         */
        static final int TRANSACTION_getPid = 1;
        static final int TRANSACTION_readFrontBytes = 2;
        static final int TRANSACTION_readBackBytes = 3;
        static final int TRANSACTION_setParamsFolder = 4;
        static final int TRANSACTION_validateImages = 5;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, which
            // is what lets asInterface skip parceling for callers in the same process.
            this.attachInterface(this, "com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
        }

        /**
         * A null binder gives null, a binder from this process yields the Stub itself, and any
         * other binder is wrapped in a new Proxy.
         */
        public static A2iaServiceRemoteInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
                return (iin != null && iin instanceof A2iaServiceRemoteInterface) ? ((A2iaServiceRemoteInterface) iin) : new A2iaServiceRemoteInterface.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
                    return true;

                case TRANSACTION_getPid:
                    // enforceInterface reads the token Proxy wrote first and throws
                    // SecurityException if it names another interface, so arguments are only read
                    // after it passes.
                    data.enforceInterface("com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
                    int result = this.getPid();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;

                case TRANSACTION_readFrontBytes:
                    data.enforceInterface("com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
                    // The int is read from the same position Proxy wrote it, right after the
                    // token.
                    this.readFrontBytes(data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_readBackBytes:
                    data.enforceInterface("com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
                    this.readBackBytes(data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setParamsFolder:
                    data.enforceInterface("com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
                    this.setParamsFolder(data.readString());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_validateImages:
                    data.enforceInterface("com.tordaria.ingosdk.android.service.A2iaServiceRemoteInterface");
                    this.validateImages();
                    reply.writeNoException();
                    return true;

                default:
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements A2iaServiceRemoteInterface {
            /**
             * Every call is sent through this remote endpoint, and asBinder returns it unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getPid() throws RemoteException
            {
                // Parcels come from the platform pool and return to it in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call block until the service replies. A false status means
                    // the remote did not handle the code, and then the registered default
                    // implementation answers instead, if there is one.
                    boolean _status = mRemote.transact(TRANSACTION_getPid, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().getPid();
                    }
                    // readException rethrows an exception the Stub recorded, and on success it
                    // consumes the no-exception marker, leaving the int result next.
                    _reply.readException();
                    return _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void readFrontBytes(int timeStarted) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(timeStarted);
                    boolean _status = mRemote.transact(TRANSACTION_readFrontBytes, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().readFrontBytes(timeStarted);
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void readBackBytes(int timeStarted) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(timeStarted);
                    boolean _status = mRemote.transact(TRANSACTION_readBackBytes, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().readBackBytes(timeStarted);
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setParamsFolder(String path) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    boolean _status = mRemote.transact(TRANSACTION_setParamsFolder, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().setParamsFolder(path);
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void validateImages() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_validateImages, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().validateImages();
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * All proxies in the process share this, and setDefaultImpl sets it at most once.
             */
            public static A2iaServiceRemoteInterface sDefaultImpl;
        }

        public static boolean setDefaultImpl(A2iaServiceRemoteInterface impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (A2iaServiceRemoteInterface.Stub.Proxy.sDefaultImpl != null) {
                // A second registration is refused while one is present, so the first caller's
                // fallback stays in place.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null impl leaves the field unset and returns false.
            if (impl != null) {
                A2iaServiceRemoteInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static A2iaServiceRemoteInterface getDefaultImpl() {
            return A2iaServiceRemoteInterface.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Fallback whose calls do nothing: getPid gives 0 and asBinder gives null, so it carries no
     * remote endpoint.
     */
    class Default implements A2iaServiceRemoteInterface {

        public int getPid() {
            return 0;
        }

        public void readFrontBytes(int timeStarted) {
        }

        public void readBackBytes(int timeStarted) {
        }

        public void validateImages() {
        }

        public void setParamsFolder(java.lang.String path) {
        }

        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Every method declares RemoteException because a Proxy call can fail, for instance when the
     * remote process has died.
     */
    int getPid() throws RemoteException;
    void readFrontBytes(int timeStarted) throws RemoteException;
    void readBackBytes(int timeStarted) throws RemoteException;
    void validateImages() throws RemoteException;
    void setParamsFolder(java.lang.String path) throws RemoteException;
}
