/*
 * Records which items are checked by storing their hash codes, not the items. A reloaded item with
 * the same hash code therefore counts as checked. Subclasses decide in setItemChecked how checking
 * one item affects the others.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the hash codes of the checked items, so that an item loaded again stays checked.
 */
public abstract class AbstractCheckManager<T> implements CheckManager<T> {
    /**
     * Kept in the order items were checked; two items with equal hash codes count as a single
     * entry.
     */
    protected final Set<Integer> checked = new LinkedHashSet<>();

    @Override
    public boolean isItemChecked(T item) {
        // A null item, which getItem gives for an out-of-range position, is never checked.
        return item != null && checked.contains(item.hashCode());
    }

    @Override
    public int getItemCheckedCount() {
        return checked.size();
    }

    @Override
    public void setCheckedItems(Collection<T> items) {
        checked.clear();
        // Goes through setItemChecked, so the subclass's rule applies: with the single-item
        // manager, only the last item of the collection stays checked.
        addCheckedItems(items);
    }

    @Override
    public void addCheckedItems(Collection<T> items) {
        for (T item : items) {
            setItemChecked(item, true);
        }
    }

    @Override
    public void setCheckedItemsHashes(Collection<Integer> hashes) {
        checked.clear();
        checked.addAll(hashes);
    }

    @Override
    public void uncheckAllItems() {
        checked.clear();
    }
}
