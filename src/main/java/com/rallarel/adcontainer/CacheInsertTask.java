/*
 * Turns a saved web archive into a stored cache entry. It takes the first anchor's href from the
 * file as the click URL, writes the container and cache rows to SQLite, and hands the new AdCache
 * to ArchiveCompleteTask. It runs on the thread that CacheSaveCallback starts, which keeps the
 * file and database work off the callback's thread.
 */
package com.rallarel.adcontainer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.rallarel.adcontainer.listener.ContainerLoadListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CacheInsertTask implements Runnable {
    final String archiveFilePath;
    final ContainerLoadListener listener;
    final ContainerCache container;

    CacheInsertTask(ContainerCache container, String archiveFilePath, ContainerLoadListener listener) {
        this.container = container;
        this.archiveFilePath = archiveFilePath;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // This is empty when the file has no anchor or cannot be read, and then the click URL
        // stays "".
        String anchors = ContainerCache.readAnchorLines(this.archiveFilePath);
        String clickUrl = "";
        if (!anchors.equals("")) {
            // Undo quoted-printable and HTML escaping before extracting the href
            String strippedAnchors = anchors.replace("=3D", "=").replace("&amp;", "&");
            // The backreference \1 makes the closing quote match the opening one. For example,
            // from <a class="b" href="x?a=1&b=2"> group 2 is x?a=1&b=2.
            Matcher matcher = Pattern.compile("<a\\s+(?:[^>]*?\\s+)?href=([\"'])(.*?)\\1").matcher(strippedAnchors);
            if (matcher.find()) {
                clickUrl = matcher.group(2);
            }
        }

        AdCache cache = new AdCache(this.container.containerId, clickUrl, this.archiveFilePath);
        AdCacheDatabase database = AdCacheDatabase.getInstance(this.container.getContext());
        // Example: with 3 permanent rows the new row gets temp 0, and with 4 it gets temp 1.
        int permanentCount = database.countPermanentCaches();
        // Once four or more permanent entries exist, the new row is marked temporary.
        boolean isTemporary = permanentCount >= 4;
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        // The parent containers row is created only if it is missing, so later archives for the
        // same container add cache rows without failing on a duplicate container_id.
        writableDatabase.execSQL("INSERT OR IGNORE INTO containers (container_id) VALUES (?);", new Object[]{cache.containerId});
        ContentValues values = new ContentValues();
        values.put("container_id", cache.containerId);
        values.put("click_url", cache.adClickUrl);
        values.put("cache_file_path", cache.webArchiveFilePath);
        values.put("temp", isTemporary ? 1 : 0);
        writableDatabase.insert("containers_cache", null, values);
        ArchiveCompleteTask archiveCompleteTask = new ArchiveCompleteTask(this.container, this.container.getContext(), this.listener, cache);
        archiveCompleteTask.executeOnMainThread();
    }
}
