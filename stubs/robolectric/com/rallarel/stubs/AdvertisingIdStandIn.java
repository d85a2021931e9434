package com.rallarel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

/**
 * Advertising-id stand-in: a Binder in place of Google Play services' advertising id service, a
 * device service. It answers transaction 1 (after the interface token) with an id it makes once.
 * register() hands it to Robolectric's application for the action the SDK binds; without it
 * Robolectric gives the SDK a null binder.
 */
public final class AdvertisingIdStandIn extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Random per instance, unlike the real service, whose id persists until the user resets it.
     */
    public final String id = UUID.randomUUID().toString();

    public static AdvertisingIdStandIn register(Application application) {
        AdvertisingIdStandIn service = new AdvertisingIdStandIn();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
