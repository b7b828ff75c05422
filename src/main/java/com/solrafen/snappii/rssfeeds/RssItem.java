package com.solrafen.snappii.rssfeeds;

import java.io.Serializable;
import java.util.Objects;

/**
 * One item of an RSS feed.
 */
public class RssItem implements Serializable {
    private String title;
    private String link;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RssItem rssItem = (RssItem) o;
        return Objects.equals(title, rssItem.title) && Objects.equals(link, rssItem.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, link);
    }
}
