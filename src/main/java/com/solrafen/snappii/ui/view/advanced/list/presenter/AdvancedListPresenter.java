package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSourceInvalidateListener;

import java.util.List;

/**
 * What the list view asks of its presenter: loading, paging, search, row actions, selection and
 * share of the selected rows.
 */
public interface AdvancedListPresenter {
    void loadData();

    void onItemClick(int position);

    void onItemCheck(int position, boolean checked);

    void addItem();

    void editItem(int position);

    void deleteItem(int position);

    void clearItems();

    void onShareClicked();

    void share(String shareType);

    void search(String query);

    void selectAll(boolean selectAll);

    /**
     * Called on the UI thread with the changed data source, the reason and the keys of the changed
     * records.
     */
    void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<String> items);

    /**
     * first and last are the positions of the first and last visible rows, both inclusive.
     */
    void onScrollChanged(int first, int last);

    void syncSelectAllButtonState();

    void enableShareMode();

    void onCloseShare();

    void onDestroy();

    void onAttachedToWindow();

    void onDetachedFromWindow();
}
