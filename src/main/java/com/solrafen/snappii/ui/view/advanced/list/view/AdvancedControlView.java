/*
 * Declares what a list presenter may ask of its screen: the loading spinners, refreshing of rows,
 * messages and errors, the toolbar mode used while sharing, the share dialog, and opening a PDF or
 * an e-mail. The detail and edit views are where records open, are added and are edited.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;

import java.io.File;
import java.util.List;

/**
 * The screen of a data source's records that a list presenter drives.
 */
public interface AdvancedControlView {

    /** Where a record opens. */
    interface DetailView {
        void showLoading();

        void hideLoading();

        /**
         * Gets the record to show and the record whose click led to it.
         */
        void show(DatasourceItem item, DatasourceItem itemClicked);
    }

    /** Where a record is added or edited. */
    interface EditView {
        void add(DatasourceItem item, DatasourceItem parentItem);

        void edit(DatasourceItem item, DatasourceItem parentItem);
    }

    void setPresenter(AdvancedListPresenter presenter);

    /**
     * Gives the screen the store its rows read from and the rules that decide each row's edit and
     * delete buttons.
     */
    void initAdapter(DataSourceDataProvider dataProvider, ListEditPermissions editPermissions);

    DetailView getDetailView();

    EditView getEditView();

    void showLoading();

    void hideLoading();

    void showItemLoadingIndicator();

    void hideItemLoadingIndicator();

    void onSearchStarted();

    void onDataLoaded();

    void showDataLoadingError(Throwable error);

    void dataInvalidated();

    void itemChanged(int position);

    void itemRangeChanged(int from, int to);

    void onItemRemoved(int position);

    /** 0: normal, 1: selecting rows to share, 3: all rows selected, 4: not all. */
    void setToolbarMode(int mode);

    /**
     * Offers the labels to the user; the label picked is passed back to the presenter as the share
     * type.
     */
    void showShareDialog(CharSequence[] shareOptions);

    void onCloseShare();

    /**
     * The PDF is sent together with further attachments given as URI strings.
     */
    void openEmailClient(File pdfFile, List<String> attaches);

    void showPdf(File pdfFile);

    void showToast(String message);

    void showMessage(String message);

    void showError(Throwable error);
}
