package com.elterix.access;

/**
 * A channel to an applet on one of the SE access service's devices, as ISeDevice.openChannel
 * hands it out. The phone device of this app opens none yet (openChannel answers null), so the
 * contract holds no call of its own here.
 */
public interface IChannel extends android.os.IInterface {

    public abstract static class Stub extends android.os.Binder implements com.elterix.access.IChannel {
        /**
         * Must match the name the remote side uses; asInterface looks up the local object by it.
         */
        private static final java.lang.String DESCRIPTOR = "com.elterix.access.IChannel";

        public Stub() {
            // Makes queryLocalInterface return this object inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.elterix.access.IChannel asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the object itself, no Proxy.
            if (((iin != null) && (iin instanceof com.elterix.access.IChannel))) {
                return ((com.elterix.access.IChannel) iin);
            }
            return new com.elterix.access.IChannel.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The only code handled: the interface has no calls, so everything else is left to
            // Binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.elterix.access.IChannel {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answered locally from the constant, without a transaction.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
