/*
 * Loads ad markup for one container, saves the rendered page as a web archive in a smartyCache
 * directory under the app's data dir, and starts the chain that records it. load wraps the
 * caller's listener: failures pass straight through, and success triggers saveWebArchive with a
 * CacheSaveCallback. That callback leads to CacheInsertTask and finally to ArchiveCompleteTask,
 * which calls the caller's onLoaded. CacheInsertTask uses the static readAnchorLines to find the
 * click link in the saved file.
 */
package com.rallarel.adcontainer;

import android.content.Context;

import com.rallarel.adcontainer.listener.ContainerLoadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class ContainerCache extends BaseCacheLoader<ContainerLoadListener> {

    private String cacheDir;
    String containerId;

    public ContainerCache(Context context, String adContainerId) {
        super(context);
        this.containerId = adContainerId;
        File smartyCacheDir = new File(getContext().getApplicationInfo().dataDir, "smartyCache");
        smartyCacheDir.mkdirs();
        // The trailing slash lets cacheDir be used directly as a directory prefix.
        this.cacheDir = smartyCacheDir.getAbsolutePath() + "/";
    }

    @Override
    final WebSettingsConfigurator createSettingsConfig() {
        return new WebSettingsConfigurator();
    }

    // Collects the lines of the first <a ...> ... </a> block in the saved archive,
    // joining quoted-printable soft line breaks.
    static String readAnchorLines(String filePath) {
        StringBuilder anchors = new StringBuilder("");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("<a")) {
                    anchors.append(stripTrailingEquals(line));
                    // If the line with <a also holds </a, the block ends at once. Otherwise lines
                    // are appended until one contains </a or the file ends. Example: the lines <a
                    // href=3D"x= and y">ad</a> join to <a href=3D"xy">ad</a>.
                    while (!line.contains("</a") && (line = reader.readLine()) != null) {
                        anchors.append(stripTrailingEquals(line));
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        // Read errors are swallowed, so the result is whatever was collected before the error,
        // possibly "".
        return anchors.toString();
    }

    private static String stripTrailingEquals(String line) {
        return line.length() > 0 && line.endsWith("=") ? line.substring(0, line.length() - 1) : line;
    }

    public final void load(final String markup, final ContainerLoadListener listener) {
        super.loadHtml(markup, new ContainerLoadListener() {
            // This is left empty because the caller's onLoaded is only reached after the archive
            // is saved and stored, through CacheSaveCallback.
            @Override
            public final void onLoaded(AdCache cache) { }

            @Override
            public final void onFailure(Exception e) {
                listener.onFailure(e);
            }

            @Override
            public final void onSuccess() {
                saveWebArchive(cacheDir, true, new CacheSaveCallback(ContainerCache.this, listener));
            }
        });
    }
}
