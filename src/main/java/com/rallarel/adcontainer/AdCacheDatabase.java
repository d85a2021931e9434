package com.rallarel.adcontainer;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Database for container cache
 */
final class AdCacheDatabase extends SQLiteOpenHelper {
    private static volatile AdCacheDatabase instance;
    private Application application;

    private AdCacheDatabase(Context context) {
        super(context, "adMetadata", null, 1);
        application = (Application) context;
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the built instance visible to other
     * threads. It always keeps the application context, which the constructor casts to
     * Application.
     */
    static AdCacheDatabase getInstance(Context context) {
        AdCacheDatabase result = instance;
        if (result == null) {
            synchronized (AdCacheDatabase.class) {
                result = instance;
                if (result == null) {
                    instance = result = new AdCacheDatabase(context.getApplicationContext());
                }
            }
        }
        return result;
    }

    private static String getColumnString(String columnName, Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    final int queryCount(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);

        int count = 0;
        if (c.moveToFirst()) {
            // Reads the column by the literal name "COUNT(*)", so the query text must produce
            // exactly that column name.
            count = Integer.parseInt(getColumnString("COUNT(*)", c));
        }
        c.close();

        return count;
    }

    final AdCache findCache(String containerId) {
        SQLiteDatabase db = getReadableDatabase();
        // Every lookup bumps the request counter, even when no cache row exists.
        db.execSQL("UPDATE containers SET request_count = request_count+1 WHERE container_id = ?;", new Object[]{containerId});

        Cursor c = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s=?", "*", "containers_cache", "container_id"), new String[]{containerId});
        AdCache result = AdCache.EMPTY;

        // Only the first matching row is used; with no row, the EMPTY sentinel is returned.
        if (c.moveToFirst()) {
            result = new AdCache(getColumnString("container_id", c), getColumnString("click_url", c), getColumnString("cache_file_path", c));
            boolean isTemp = c.getInt(c.getColumnIndex("temp")) > 0;
            if (isTemp) {
                result = new TemporaryAdCache(result);
            }
        }
        c.close();

        return result;
    }

    final List<String> getContainerIds() {
        Cursor c = getReadableDatabase().rawQuery(String.format("SELECT %s FROM %s", "container_id", "containers"), null);

        List<String> result = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                result.add(getColumnString("container_id", c));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    final void deleteCache(AdCache adCache) {
        if (adCache == AdCache.EMPTY) {
            return;
        }

        // Rows are deleted by file path, so every row that shares the path is removed.
        getWritableDatabase().execSQL(String.format("DELETE FROM %s WHERE %s=?", "containers_cache", "cache_file_path"), new Object[]{adCache.webArchiveFilePath});
        File cacheFile = new File(adCache.webArchiveFilePath);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        // Removing a permanent cache queues a new pre-render for the same container; removing a
        // temporary one does not.
        if (!(adCache instanceof TemporaryAdCache)) {
            // start pre-rendering it
            AdPreRenderIntentService.enqueue(application, adCache.containerId);
        }
    }

    final int countPermanentCaches() {
        // Counts rows whose temp value is 0.
        return queryCount(String.format("SELECT %s FROM %s WHERE %s=?", "COUNT(*)", "containers_cache", "temp"), Integer.toString(0));
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS containers\n(container_id varchar PRIMARY KEY NOT NULL, \nrequest_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS containers_cache\n(container_id varchar NOT NULL, \nclick_url varchar NOT NULL, \ncache_file_path varchar NOT NULL,\ntemp INTEGER DEFAULT 0,\nFOREIGN KEY(container_id) REFERENCES containers(container_id))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all cached metadata without migrating it; cache files on disk are left
        // in place.
        db.execSQL("DROP TABLE IF EXISTS containers");
        db.execSQL("DROP TABLE IF EXISTS containers_cache");
        onCreate(db);
    }

    /**
     * Marks a row loaded with temp > 0, so deleteCache can tell it apart and skip the refill.
     */
    private static final class TemporaryAdCache extends AdCache {

        private TemporaryAdCache(AdCache adCache) {
            super(adCache.containerId, adCache.adClickUrl, adCache.webArchiveFilePath);
        }
    }
}
