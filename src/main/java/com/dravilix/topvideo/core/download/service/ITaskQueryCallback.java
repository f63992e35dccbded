/*
 * Defines the Binder contract that delivers one query's TaskInfo list across processes. The
 * sending side wraps a remote IBinder in Proxy through asInterface; Proxy parcels the list and
 * makes a blocking transact. The receiving side subclasses Stub, whose onTransact unparcels the
 * list and calls onTasksUpdated. Both sides must agree on DESCRIPTOR and the transaction code, or
 * the call is not dispatched.
 */
package com.dravilix.topvideo.core.download.service;

/**
 * Binder callback that receives the task list of one query made through ITaskDownloadService.
 */
public interface ITaskQueryCallback extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements com.dravilix.topvideo.core.download.service.ITaskQueryCallback
    {
        /**
         * Proxy writes this as the interface token, and enforceInterface in onTransact checks it,
         * so a mismatched descriptor makes the call throw a SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.dravilix.topvideo.core.download.service.ITaskQueryCallback";
        /**
         * This is the first user transaction code; Proxy and onTransact must use the same number.
         */
        static final int TRANSACTION_onTasksUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            // Attaching the interface lets queryLocalInterface return this object in the same
            // process, so asInterface can skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.dravilix.topvideo.core.download.service.ITaskQueryCallback asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // In the owning process this returns the Stub itself, so calls stay plain Java calls
            // with no parceling; otherwise it is null and a Proxy is built.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dravilix.topvideo.core.download.service.ITaskQueryCallback)))
            {
                return ((com.dravilix.topvideo.core.download.service.ITaskQueryCallback)iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTasksUpdated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.dravilix.download.core.task.TaskInfo> _arg0;
                    // A list sent as null comes back null here, so onTasksUpdated must accept a
                    // null taskList.
                    _arg0 = data.createTypedArrayList(com.dravilix.download.core.task.TaskInfo.CREATOR);
                    this.onTasksUpdated(_arg0);
                    // This pairs with readException in Proxy and marks the call as successful.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.dravilix.topvideo.core.download.service.ITaskQueryCallback
        {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onTasksUpdated(java.util.List<com.dravilix.download.core.task.TaskInfo> taskList) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(taskList);
                    // Flags 0 make this a two-way call: the calling thread waits until the
                    // receiver's onTasksUpdated has returned.
                    remote.transact(Stub.TRANSACTION_onTasksUpdated, _data, _reply, 0);
                    // This rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                }
                finally
                {
                    // Both parcels come from a pool, and the finally block returns them even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onTasksUpdated(java.util.List<com.dravilix.download.core.task.TaskInfo> taskList) throws android.os.RemoteException;

}
