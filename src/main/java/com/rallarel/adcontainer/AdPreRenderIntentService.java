package com.rallarel.adcontainer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rallarel.adcontainer.listener.ContainerLoadListener;
import com.rallarel.config.SdkConfig;
import com.rallarel.request.MarkupRequester;
import com.rallarel.utils.MainThreadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AdPreRenderIntentService extends IntentService {

    public AdPreRenderIntentService() {
        super("PreRenderService");
    }

    /**
     * Mutates the passed list by removing excluded ids, so callers pass a copy. Cycles through
     * what remains: for ids [a, b] and 3 preloads the result is [a, b, a]. Returns empty if every
     * id is excluded or the budget is zero or negative.
     */
    private List<String> pickRoundRobin(List<String> containerIds, int preloadsRemaining) {
        // exclude containers
        containerIds.removeAll(SdkConfig.getSdkConfig(this).getExcluded());
        List<String> preloadContainerIds = new ArrayList<>();
        int index = 0;
        int size = containerIds.size();
        while (preloadsRemaining > 0 && size > 0) {
            preloadContainerIds.add(containerIds.get(index % size));
            preloadsRemaining--;
            index++;
        }
        return preloadContainerIds;
    }

    /**
     * The container id travels as the "containerId" extra; onHandleIntent treats its absence as a
     * request to preload across all containers.
     */
    public static void enqueue(Context context, String containerId) {
        Intent intent = new Intent(context, AdPreRenderIntentService.class);
        intent.putExtra("containerId", containerId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final List<String> adContainerIds;

        SdkConfig config = SdkConfig.getSdkConfig(this);
        if (!config.isCachingEnabled()) {
            adContainerIds = Collections.emptyList(); // caching not allowed
        } else {
            String containerId = intent.getStringExtra("containerId");

            if (containerId != null) { // regular preloading, enqueued with containerId, perform prerender for it
                // Wrapped in a mutable ArrayList because pickRoundRobin calls removeAll on it; a
                // singleton list would throw.
                adContainerIds = pickRoundRobin(new ArrayList<>(Collections.singletonList(containerId)), 1); // 1 container ad
            } else { // preloading via iteration, preload an ad for all containers
                AdCacheDatabase database = AdCacheDatabase.getInstance(this);
                // At most 4 permanent caches are kept; for 1 existing cache, 3 slots are filled.
                // If the count reaches 4 or more, the budget is zero or negative and nothing is
                // picked.
                int freePermanentSlots = 4 - database.countPermanentCaches();
                adContainerIds = pickRoundRobin(database.getContainerIds(), freePermanentSlots);
            }
        }

        for (String containerId : adContainerIds) {
            try {
                String adMarkup = new MarkupRequester().fetchMarkup(this, containerId);

                // Need to be on UI thread
                final CountDownLatch latch = new CountDownLatch(1);
                new MainThreadTask(this) {
                    @Override
                    protected final void execute() {
                        try {
                            final ContainerCache containerCache = new ContainerCache(AdPreRenderIntentService.this, containerId);
                            containerCache.load(adMarkup, new ContainerLoadListener() {
                                @Override
                                public final void onSuccess() {
                                }

                                @Override
                                public final void onFailure(Exception reason) {
                                    // Releasing the latch on failure keeps the worker thread from
                                    // waiting forever.
                                    latch.countDown();
                                }

                                @Override
                                public final void onLoaded(AdCache cache) {
                                    // The rendering container is destroyed right after it loads,
                                    // so only the cached result is kept.
                                    containerCache.destroy();
                                    latch.countDown();
                                }
                            });
                        } catch (Exception e) {
                            // If construction or load throws here, the latch is released so
                            // latch.await below moves on to the next container.
                            Log.e("[RallaRel]", "PreRenderService", e);
                            latch.countDown();
                        }
                    }
                }.executeOnMainThread();
                // An interrupt simply ends the wait and moves on to the next container.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
            }
        }
    }
}
