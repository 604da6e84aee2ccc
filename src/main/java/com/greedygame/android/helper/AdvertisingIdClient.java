/*
 * Binds to the advertising id service, waits up to ten seconds for its binder, and reads the id
 * with one raw Binder transaction into an AdInfo. Once the bind has succeeded, the binding is
 * released in a finally block whether the read works or throws.
 */
package com.greedygame.android.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services through its bound service. Blocks, so it
 * must not run on the main thread; throws when Play services are missing or do not answer.
 */
public final class AdvertisingIdClient {

    public static final class AdInfo {
        private final String mId;

        AdInfo(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Checked first because the wait below can block for ten seconds.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws PackageManager.NameNotFoundException when Play services are not installed, before
        // any bind is tried.
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        // Holds one binder; a second offer on the full queue returns false instead of blocking the
        // callback thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // A failed bind throws before the try, so unbindService is only called for a bind that
        // went through.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // Rethrows an exception the service wrote into the reply, before the id is read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                // Parcels are pooled; recycling in finally returns them even if transact or
                // readException throws.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
