/*
 * Receives the file path of a saved web archive and starts a new thread running CacheInsertTask,
 * so parsing and database insertion happen off the thread that delivers this callback.
 */
package com.rallarel.adcontainer;

import android.webkit.ValueCallback;

import com.rallarel.adcontainer.listener.ContainerLoadListener;

final class CacheSaveCallback implements ValueCallback<String> {
    final ContainerCache container;
    final ContainerLoadListener listener;

    CacheSaveCallback(ContainerCache container, ContainerLoadListener listener) {
        this.container = container;
        this.listener = listener;
    }

    @Override
    public final void onReceiveValue(String archiveFilePath) {
        new Thread(new CacheInsertTask(container, archiveFilePath, listener)).start();
    }
}
