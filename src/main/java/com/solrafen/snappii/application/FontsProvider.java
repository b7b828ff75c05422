package com.solrafen.snappii.application;

import android.graphics.Typeface;
import android.net.Uri;

import com.solrafen.snappii.network.AsyncFileDownloader;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.storage.StorageDir;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * The fonts the app's definition names, downloaded from its fonts URL as "name.ttf" files.
 */
public class FontsProvider {

    private final String fontsUrl;
    private final StorageDir dir;
    /**
     * Only loaded fonts are put here, so a font that failed is tried again on the next load.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontsProvider(String fontsUrl, StorageDir dir) {
        this.fontsUrl = fontsUrl;
        this.dir = dir;
    }

    /**
     * Blocks until every font is loaded. A font that can't be had is left out, so views fall back
     * to the system font for it.
     */
    public void load(Set<String> fontNames) {
        // Without a fonts URL no font is loaded, and get returns null for every name.
        if (StringUtils.isBlank(fontsUrl)) {
            return;
        }
        for (String name : fontNames) {
            // Blank names are skipped, and fonts already loaded are not fetched again.
            if (StringUtils.isBlank(name) || typefaces.containsKey(name)) {
                continue;
            }
            // A base of .../fonts and the name "Open Sans" give .../fonts/Open%20Sans.ttf.
            String url = StringUtils.appendIfMissing(fontsUrl, "/") + Uri.encode(name) + ".ttf";
            try {
                File file = dir.newCachedFile(url);
                // A cached file is reused across runs; an empty one counts as missing and is
                // downloaded again.
                if (!file.exists() || file.length() == 0) {
                    // Blocks this thread until the download ends, so load must run off the main
                    // thread.
                    AsyncFileDownloader.INSTANCE.download(url, file, HttpClientFactory.createHttpClient())
                            .blockingFirst();
                }
                typefaces.put(name, Typeface.createFromFile(file));
            } catch (Exception e) {
                Timber.e(e, "Font %s not loaded", name);
            }
        }
    }

    /** The loaded font of that name, or null. */
    public Typeface get(String fontName) {
        return typefaces.get(fontName);
    }
}
