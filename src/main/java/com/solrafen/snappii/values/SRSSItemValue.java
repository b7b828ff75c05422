/*
 * Wraps one RSS feed item as a form value; emptiness, equality, hashing and cloning all turn on
 * the held item.
 */
package com.solrafen.snappii.values;

import com.solrafen.snappii.rssfeeds.RssItem;

public class SRSSItemValue extends SValue {
    private static final long serialVersionUID = 812534158852358927L;
    private RssItem rssItem;

    public SRSSItemValue(){

    }

    public SRSSItemValue(String controlId) {
        super(controlId);
    }

    public RssItem getRssItem() {
        return rssItem;
    }

    public void setRssItem(RssItem rssItem) {
        this.rssItem = rssItem;
    }

    /**
     * Copies the item reference itself, so a clone and its source share one RssItem.
     */
    protected final void copyTo(SRSSItemValue dest) {
        super.copyTo(dest);
        dest.rssItem = rssItem;
    }

    /**
     * Only a null item counts as empty; the inherited empty flag is not consulted.
     */
    @Override
    public boolean isEmpty() {
        return rssItem == null;
    }

    @Override
    public boolean equals(Object o) {
        // Adds the item comparison to the inherited exact-class, controlId and text checks.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SRSSItemValue that = (SRSSItemValue) o;

        return rssItem != null ? rssItem.equals(that.rssItem) : that.rssItem == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (rssItem != null ? rssItem.hashCode() : 0);
        return result;
    }

    @Override
    public SRSSItemValue clone(String controlId) {
        SRSSItemValue clone = new SRSSItemValue();
        this.copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
