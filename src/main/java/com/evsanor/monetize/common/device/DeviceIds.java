/*
 * Reads the advertising ID and limit-ad-tracking flag by binding to the advertising identifier
 * service and issuing raw binder transactions. getAdvertisingIdInfo binds with a BinderQueue and
 * blocks until onServiceConnected hands over the binder or ten seconds pass. It then wraps the
 * binder in IAdvertisingService to make the two calls, and unbinds in finally on every path. Apart
 * from the main-thread check, every failure (bind refused, timeout, remote or security error)
 * yields null instead of an exception.
 */
package com.evsanor.monetize.common.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class DeviceIds {

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        // The caller blocks for up to ten seconds, and connection callbacks arrive on the main
        // thread, so waiting there could never receive the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        BinderQueue queue = new BinderQueue();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        try {
            // When bindService returns false, control falls through to the final null return, and
            // finally still unbinds.
            if (context.bindService(intent, queue, Context.BIND_AUTO_CREATE)) {
                IBinder binder = queue.awaitBinder();
                if (binder == null) {
                    return null;
                }

                IAdvertisingService service = new IAdvertisingService(binder);
                return new AdvertisingIdInfo(service.getId(),
                        service.isLimitAdTrackingEnabled());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Unbinding runs even after a failed bind, so any error it raises is only logged.
            try {
                context.unbindService(queue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static final class AdvertisingIdInfo {
        public final String advertisingId;

        public final boolean limitAdTracking;

        AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }
    }

    /**
     * One-shot bridge from the asynchronous connection callback to the waiting caller; the queue
     * holds at most one binder.
     */
    static final class BinderQueue implements ServiceConnection {
        boolean consumed = false;
        private final LinkedBlockingQueue<IBinder> binders =
                new LinkedBlockingQueue<IBinder>(1);

        public final IBinder awaitBinder() {
            synchronized (this) {
                // The consumed flag allows a single wait per instance; a second awaitBinder call
                // throws.
                if (consumed) {
                    throw new IllegalStateException();
                }

                consumed = true;
            }
            try {
                // Yields null when no binder arrives within ten seconds, which the caller turns
                // into a null result.
                return binders.poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks if a binder is already queued, because the queue's capacity is one.
                binders.put(service);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Client-side proxy that marshals by hand: each call writes the interface token, transacts
     * with a fixed code, rethrows any remote exception via readException, then reads the reply.
     */
    static final class IAdvertisingService implements IInterface {
        private IBinder remote;

        public IAdvertisingService(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

        public final String getId() throws RemoteException {
            Parcel dataParcel = Parcel.obtain();
            Parcel replyParcel = Parcel.obtain();

            try {
                dataParcel.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

                // Transaction code 1 returns the ID string; flag 0 makes the call synchronous.
                remote.transact(1, dataParcel, replyParcel, 0);
                replyParcel.readException();
                return replyParcel.readString();
            } finally {
                // Parcels come from a shared pool and are recycled in finally, even when the
                // transaction throws.
                replyParcel.recycle();
                dataParcel.recycle();
            }
        }

        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            Parcel dataParcel = Parcel.obtain();
            Parcel replyParcel = Parcel.obtain();

            try {
                dataParcel.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                dataParcel.writeInt(1);

                remote.transact(2, dataParcel, replyParcel, 0);
                replyParcel.readException();
                // Any nonzero reply int means limit ad tracking is enabled.
                return replyParcel.readInt() != 0;
            } finally {
                replyParcel.recycle();
                dataParcel.recycle();
            }
        }


    }
}
