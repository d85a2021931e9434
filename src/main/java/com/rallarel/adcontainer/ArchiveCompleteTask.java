/*
 * Carries a finished AdCache back to a ContainerLoadListener. CacheInsertTask builds it and calls
 * executeOnMainThread, and execute then hands the cache to the listener's onLoaded.
 */
package com.rallarel.adcontainer;

import android.content.Context;

import com.rallarel.adcontainer.listener.ContainerLoadListener;
import com.rallarel.utils.MainThreadTask;

final class ArchiveCompleteTask extends MainThreadTask {
    final ContainerCache container;
    final ContainerLoadListener listener;
    final AdCache cache;

    ArchiveCompleteTask(ContainerCache container, Context context, ContainerLoadListener listener, AdCache cache) {
        super(context);
        this.container = container;
        this.listener = listener;
        this.cache = cache;
    }

    @Override
    protected final void execute() {
        // The listener receives the same AdCache whose row CacheInsertTask has just inserted.
        this.listener.onLoaded(cache);
    }
}
