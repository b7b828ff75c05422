package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * At most one record checked: checking one unchecks the other.
 */
public class DatasourceSingleItemCheckManager extends AbstractCheckManager<DatasourceItem> {
    @Override
    public void setItemChecked(DatasourceItem item, boolean isChecked) {
        if (isChecked) {
            // Clearing first keeps at most one hash. Unchecking a record that is not checked
            // leaves the checked one in place.
            checked.clear();
            checked.add(item.hashCode());
        } else {
            checked.remove(item.hashCode());
        }
    }
}
