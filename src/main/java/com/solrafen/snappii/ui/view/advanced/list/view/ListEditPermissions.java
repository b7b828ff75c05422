package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * Whether the user may edit or delete a record: with the permission for all records, or as the
 * record's owner where owners may change their own.
 */
public class ListEditPermissions {
    private final boolean update;
    private final boolean delete;
    private final boolean allowChangeToOwner;
    private final int userId;

    public ListEditPermissions(boolean update, boolean delete, boolean allowChangeToOwner, int userId) {
        this.update = update;
        this.delete = delete;
        this.allowChangeToOwner = allowChangeToOwner;
        this.userId = userId;
    }

    public boolean canEdit(DatasourceItem item) {
        // Either the permission for all records or ownership is enough.
        return update || isOwner(item);
    }

    public boolean canDelete(DatasourceItem item) {
        return delete || isOwner(item);
    }

    private boolean isOwner(DatasourceItem item) {
        // The user id is compared as text with the record's owner id. Ownership counts only when
        // allowChangeToOwner is set, and a record without an owner never matches.
        return allowChangeToOwner && String.valueOf(userId).equals(item.getSnappiiUserId());
    }
}
