/*
 * IntentService that refreshes the cached geo and device info each time an intent is delivered. It
 * schedules itself through an inexact repeating alarm every 45 minutes. A static flag, set in
 * onCreate and cleared in onDestroy, tells scheduleUpdates whether an instance is alive; while one
 * is, no alarm is registered.
 */
package com.rallarel.info.storage;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.rallarel.info.device.DeviceInfoProvider;
import com.rallarel.info.geo.GeoInfoProvider;
import com.rallarel.info.e.geo.GeoInfoCache;

public class UpdateInfoIntentService extends IntentService {

    public UpdateInfoIntentService() {
        super("UpdateInfoIntentService");
    }

    private static boolean scheduled;

    public static void scheduleUpdates(Context context) {
        if (!scheduled) {
            Intent serviceIntent = new Intent(context, UpdateInfoIntentService.class);
            // Request code 0 with no flags makes an equal service intent map to the same
            // PendingIntent, so the alarm replaces the earlier one rather than adding a second.
            PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device, and the first trigger is due immediately.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 3 * AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduled = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //fetch data
        new GeoInfoCache(this).refresh();
        // These two steps run here, on the service's worker thread.
        new DeviceInfoProvider(this).refresh();
        new GeoInfoProvider(this).refresh();
    }
}
