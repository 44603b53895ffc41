/*
 * Defines a Binder interface for asking another process to dump a named service into a file
 * descriptor, in the same shape AIDL produces. Stub is the receiving side: a subclass implements
 * dump and dumpAsync, and onTransact unpacks each incoming Parcel and calls them. Proxy is the
 * calling side: it packs the arguments, sends them to the remote binder and reads back the boolean
 * result. Both sides depend on the shared DESCRIPTOR and transaction codes. They also depend on
 * writing and reading the fields in exactly the same order.
 */
package ashy.earl.magicshell.module;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IServiceManagerModule extends IInterface {

    boolean dump(String serviceName, String[] args, ParcelFileDescriptor out)
            throws RemoteException;

    boolean dumpAsync(String serviceName, String[] args, ParcelFileDescriptor out)
            throws RemoteException;

    abstract class Stub extends Binder implements IServiceManagerModule  {

        /**
         * Proxy writes this interface token first, and enforceInterface in onTransact checks it,
         * so the string must be identical on both sides or the call is rejected.
         */
        private static final String DESCRIPTOR = "ashy.earl.magicshell.module.IServiceManagerModule";

        /**
         * Codes start at FIRST_CALL_TRANSACTION: dump is that value and dumpAsync is the next one.
         * Stub and Proxy both switch on these same constants.
         */
        static final int TRANSACTION_dump = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_dumpAsync = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it.
            // asInterface called in the same process then returns the object itself instead of a
            // Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceManagerModule asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the implementation without marshalling. Otherwise a Proxy wraps the remote binder.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IServiceManagerModule) {
                return (IServiceManagerModule) iInterface;
            }

            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean res;
            switch (code) {
                case TRANSACTION_dump: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    String[] args = data.createStringArray();
                    ParcelFileDescriptor out;
                    // The int is a presence flag: Proxy writes 1 followed by the descriptor, or 0
                    // for null. When the caller passed no descriptor, out reaches dump as null.
                    if (data.readInt() != 0) {
                        out = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        out = null;
                    }
                    boolean result = dump(serviceName, args, out);
                    // The no-exception marker must precede the result, because Proxy calls
                    // readException before readInt. The boolean travels as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);

                    res = true;
                    break;
                }
                case TRANSACTION_dumpAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    String[] args = data.createStringArray();
                    ParcelFileDescriptor out;
                    if (data.readInt() != 0) {
                        out = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        out = null;
                    }
                    boolean result = dumpAsync(serviceName, args, out);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);

                    res = true;
                    break;
                }
                // Answers the standard descriptor query with DESCRIPTOR. Codes not handled in this
                // switch fall through to Binder's default handling.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    res = true;
                    break;
                }
                default: {
                    res = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return res;
        }

        private static class Proxy implements IServiceManagerModule {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean dump(String serviceName, String[] args, ParcelFileDescriptor out)
                    throws RemoteException {
                boolean res = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStringArray(args);
                    if (out != null) {
                        data.writeInt(1);
                        out.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call, so the calling thread waits until
                    // onTransact has written the reply.
                    mRemote.transact(TRANSACTION_dump, data, reply, 0);
                    // Rethrows on this side any exception that the remote side reported, before
                    // the result is read.
                    reply.readException();
                    int _result = reply.readInt();
                    res = _result != 0;
                } finally {
                    // Both obtained Parcels go back to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }

            @Override
            public boolean dumpAsync(String serviceName, String[] args, ParcelFileDescriptor out)
                    throws RemoteException {
                boolean res = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStringArray(args);
                    if (out != null) {
                        data.writeInt(1);
                        out.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Marshalled exactly like dump, including flags 0, so the caller waits for the
                    // reply here too. Only the transaction code differs.
                    mRemote.transact(TRANSACTION_dumpAsync, data, reply, 0);
                    reply.readException();
                    int _result = reply.readInt();
                    res = _result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return res;
            }
        }
    }
}
