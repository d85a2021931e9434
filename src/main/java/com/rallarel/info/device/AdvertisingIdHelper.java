package com.rallarel.info.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AdvertisingIdHelper {

    /**
     * Blocks until the advertising id service connects, for 5 seconds at most, so it must not be
     * called on the main thread, because the connection callback arrives there. Returns "" on bind
     * failure, on timeout or on any error.
     */
    static String getAdvertisingId(Context context) {
        String advertisingId = "";
        // The application context outlives the bind, so no activity is leaked through the
        // connection.
        context = context.getApplicationContext();
        AdServiceConnection serviceConnection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // The connection hands out its binder only once
                if (serviceConnection.connected) {
                    throw new IllegalStateException();
                }
                serviceConnection.connected = true;
                // poll() waits at most 5 s for onServiceConnected.
                IBinder adBinder = serviceConnection.binders.poll(5, TimeUnit.SECONDS);
                if (adBinder == null) {
                    return advertisingId;
                }
                AdvertisingIdService advertisingIdInterface = new AdvertisingIdService(adBinder);
                advertisingId = advertisingIdInterface.getId();
                return advertisingId;
            } catch (Exception e) {
                Log.e("[RallaRel]", "Caught exception when tried to get GAID", e);
            } finally {
                // The service is always unbound after a successful bind, even when the lookup
                // fails.
                context.unbindService(serviceConnection);
            }
        }
        return advertisingId;
    }

    private static final class AdServiceConnection implements ServiceConnection {
        final LinkedBlockingQueue<IBinder> binders;
        boolean connected;

        private AdServiceConnection() {
            this.connected = false;
            // Capacity 1, because only the first binder is used.
            this.binders = new LinkedBlockingQueue<IBinder>(1);
        }

        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Any interruption while queuing drops the binder, and the caller then gives up
                // when poll() times out.
                this.binders.put(service);
            } catch (InterruptedException ex) {
            }
        }

        public final void onServiceDisconnected(ComponentName name) {
        }
    }

    private static final class AdvertisingIdService implements IInterface {
        private IBinder remote;

        AdvertisingIdService(IBinder remote) {
            this.remote = remote;
        }

        public final IBinder asBinder() {
            return this.remote;
        }

        public final String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token must match the remote interface name or the call is rejected;
                // transaction code 1 is the id getter.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                // This rethrows a remote-side exception here instead of reading garbage.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
