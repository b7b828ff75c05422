/*
 * Holds one feed item's title, link, description and image URL, set together by the four-argument
 * constructor and read through getters; the no-argument constructor leaves every field null.
 */
package com.solrafen.snappii.rssfeeds;

import java.io.Serializable;
import java.util.Objects;

/**
 * One item of an RSS feed.
 */
public class RssItem implements Serializable {
    private String title;
    private String link;
    private String description;
    private String imageUrl;

    public RssItem() {
    }

    public RssItem(String title, String link, String description, String imageUrl) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RssItem rssItem = (RssItem) o;
        // Items are equal when title and link match, null matching null; description and image URL
        // are ignored, so items differing only in those count as the same entry in sets and maps.
        return Objects.equals(title, rssItem.title) && Objects.equals(link, rssItem.link);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items always share a hash
        // code.
        return Objects.hash(title, link);
    }
}
