/*
 * Lets records be checked and unchecked independently, each by adding or removing its hash code in
 * the shared set.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * Any number of records checked.
 */
public class DatasourceMultipleItemCheckManager extends AbstractCheckManager<DatasourceItem> {
    @Override
    public void setItemChecked(DatasourceItem item, boolean isChecked) {
        if (isChecked) {
            checked.add(item.hashCode());
        } else {
            checked.remove(item.hashCode());
        }
    }
}
