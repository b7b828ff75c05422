package com.solrafen.snappii.ui.view.advanced.list.presenter;

import java.util.Collection;

/**
 * The checked items of a list.
 */
public interface CheckManager<T> {
    /**
     * Checking a checked item, or unchecking an unchecked one, changes nothing.
     */
    void setItemChecked(T item, boolean checked);

    boolean isItemChecked(T item);

    int getItemCheckedCount();

    /**
     * Replaces the checked items with these.
     */
    void setCheckedItems(Collection<T> items);

    void addCheckedItems(Collection<T> items);

    /**
     * Checks the items whose hash codes these are (a value saved before the items were loaded).
     */
    void setCheckedItemsHashes(Collection<Integer> hashes);

    void uncheckAllItems();
}
