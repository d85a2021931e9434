package com.rallarel;

import android.content.Context;

import com.rallarel.info.storage.UpdateInfoIntentService;

public class RallaRel {

    /**
     * Only schedules periodic info updates; no ad is loaded by this call.
     */
    public static void init(Context context) {
        UpdateInfoIntentService.scheduleUpdates(context);
    }
}
