package com.solrafen.snappii.imageloader;

import java.util.Objects;

/**
 * A picture to load: its full URL and, when there is one, a smaller thumbnail URL.
 */
public class Photo {
    private final String url;
    private final String thumbnail;

    public Photo(String url, String thumbnail) {
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Glide matches loads and memory-cached images by model equality, so both URLs count. The same
     * url with another thumbnail is a different key, and either URL may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;
        Photo photo = (Photo) o;
        return Objects.equals(url, photo.url) && Objects.equals(thumbnail, photo.thumbnail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, thumbnail);
    }
}
