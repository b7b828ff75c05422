/*
 * Presents a data-source backed list: it builds a select query from the control's sort and server
 * search options, hands it to the DataLoader, and pages results into the DataSourceDataProvider
 * that backs the view's adapter. Row taps fill relationship data for the detail view, while add
 * and edit go to the view's edit screen and delete goes to the DataSourceInteractor. A
 * CheckManager shared with the provider tracks checked rows, which drive share mode, select-all
 * and the PDF or email share flow. Rx work runs on the io scheduler and reports on the main
 * thread, and onDestroy must come last because it disposes subscriptions and drops the view.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.ListEditPermissions;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AdvancedListPresenterImpl implements AdvancedListPresenter {
    /**
     * Holds page loads and detail-item loads; it is cleared whenever a new query replaces the list
     * and in onDestroy, so a page from an older query cannot be appended to a newer list.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds share subscriptions only; a new query does not clear it, so a share in progress
     * survives a reload and is cancelled only by onDestroy.
     */
    protected final CompositeDisposable interactorDisposable = new CompositeDisposable();
    private AdvancedControl control;
    private DatasourceItem parentDatasourceItem;
    /**
     * Looked up from the app config by the control's data source id and may be null, which
     * onDataSourceInvalidated checks before comparing ids.
     */
    private DataSource dataSource;

    protected AdvancedControlView view;
    protected DataSourceInteractor dataSourceInteractor;

    private DataSourceDataProvider dataProvider;
    private DataLoader dataLoader;
    private NewSnappiiRequestor requestor;

    /**
     * Built by createCheckManager in the constructor and shared with the data provider; the null
     * checks below only matter when a subclass's createCheckManager returns null.
     */
    private CheckManager<DatasourceItem> checkManager;

    /**
     * The order matters: the view gets its presenter first, then the check manager is created and
     * handed to the provider, and only then is the adapter built over that provider.
     */
    public AdvancedListPresenterImpl(AdvancedControl control, DatasourceItem parentDatasourceItem,
                                     DataSourceDataProvider dataProvider, DataLoader dataLoader,
                                     NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor, AdvancedControlView view) {

        this.control = control;
        this.parentDatasourceItem = parentDatasourceItem;
        this.dataSource = SnappiiApplication.getConfig().getDataSourceById(control.getDataSourceId());

        this.view = view;
        this.dataSourceInteractor = dataSourceInteractor;
        this.dataProvider = dataProvider;
        this.dataLoader = dataLoader;
        this.requestor = requestor;


        view.setPresenter(this);

        checkManager = createCheckManager();
        dataProvider.setCheckManager(checkManager);

        ListEditPermissions editPermissions = new ListEditPermissions(control.isUserHasUpdatePermission(),
                control.isUserHasDeletePermission(), control.isAllowChangeToOwner(),
                SnappiiApplication.getInstance().getUserInfo().getID());

        view.initAdapter(dataProvider, editPermissions);
    }

    protected AdvancedControlView getView() {
        return view;
    }

    @Override
    public void loadData() {
        if (view == null) {
            return;
        }
        if (!control.getServerSearchOptions().isFilterReady(null)) {
            // filter is not ready yet - don't load data, just clear the list
            Timber.d("search filter is not ready");
            clearItems();
            return;
        }

        SelectDataQuery select = createSelectQuery();
        load(select);
    }


    protected void load(SelectDataQuery select) {
        // The reset and reload run only when changeQuery returns true; otherwise the current rows,
        // selection and any running load are left untouched. On a reload the old subscriptions are
        // disposed before the provider is cleared, so a late page of the previous query cannot
        // land in the new list.
        if (dataLoader.changeQuery(select)) {
            unsubscribeLoading();
            clearSelection();
            dataProvider.clear();
            view.showLoading();
            // The first page uses the full-screen loading indicator, while pages fetched on scroll
            // use the per-item indicator in onScrollChanged; both paths end in onItemsLoaded or
            // onDataLoadingError.
            loadMore(new DisposableSingleObserver<List<DatasourceItem>>() {
                @Override
                public void onSuccess(List<DatasourceItem> items) {
                    view.hideLoading();
                    onItemsLoaded(items);
                }

                @Override
                public void onError(Throwable error) {
                    view.hideLoading();
                    onDataLoadingError(error);
                }
            });
        }
    }

    private void unsubscribeLoading() {
        compositeDisposable.clear();
        Timber.v("Unsubscribed from loading subscription");
    }

    protected boolean hasMoreData() {
        return dataLoader.hasMoreData();
    }

    /**
     * Asks the DataLoader for the next page of its current query; the fetch runs on the io
     * scheduler and the observer is called on the main thread.
     */
    protected void loadMore(DisposableSingleObserver<List<DatasourceItem>> observer) {
        Disposable disposable = dataLoader.getSingleData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);

        // Tracking the subscription lets unsubscribeLoading cancel it on a new query or on
        // destroy.
        compositeDisposable.add(disposable);
    }

    @Override
    public void onItemClick(int position) {
        DatasourceItem item = dataProvider.getItem(position);
        onItemLoad(item);
    }

    /**
     * Shows the detail loading indicator at once, then fills the clicked item's relationship data
     * off the main thread and passes both the filled item and the original row item to the detail
     * view; it sits in the loading set, so a new query also cancels it.
     */
    protected void onItemLoad(final DatasourceItem itemClicked) {
        Timber.d("onItemLoaded");
        view.getDetailView().showLoading();

        // The detail view is filled only on success; a failure hides the loading and is shown.
        Disposable disposable = dataLoader.fillItemFromRelationship(itemClicked, dataSource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(item -> {
                    Timber.d("onPostExecute");
                    view.getDetailView().hideLoading();
                    view.getDetailView().show(item, itemClicked);
                }, e -> {
                    Timber.e(e);
                    view.getDetailView().hideLoading();
                    view.showError(e);
                });

        compositeDisposable.add(disposable);
    }

    @Override
    public void onItemCheck(int position, boolean checked) {
        DatasourceItem item = dataProvider.getItem(position);
        checkItemInternal(item, position, checked);
        view.itemChanged(position);
    }

    /**
     * Overridable hook; the base version ignores position and only updates the CheckManager, doing
     * nothing when there is none.
     */
    protected void checkItemInternal(DatasourceItem item, int position, boolean checked) {
        if (checkManager != null) {
            checkManager.setItemChecked(item, checked);
        }
    }

    private boolean isAllItemsChecked() {
        // Compares the checked count with the provider's current count, so 5 checked of 5 rows is
        // true, 4 of 5 is false, and an empty list with nothing checked is also true.
        return checkManager != null && checkManager.getItemCheckedCount() == dataProvider.getCount();
    }

    private boolean isEmptyItemsChecked() {
        return checkManager == null || checkManager.getItemCheckedCount() <= 0;
    }

    @Override
    public void addItem() {
        DatasourceItem item = DatasourceItem.createEmpty();
        item.setDataSourceId(control.getDataSourceId());
        item.setParentItem(parentDatasourceItem);

        view.getEditView().add(item, parentDatasourceItem);
    }

    @Override
    public void editItem(int position) {
        DatasourceItem item = dataProvider.getItem(position);
        view.getEditView().edit(item, parentDatasourceItem);
    }

    @Override
    public void deleteItem(int position) {
        try {
            final DatasourceItem item = dataProvider.getItem(position);

            // The item is removed locally and from the view first; a failed server delete only
            // shows a toast and does not put the item back. The delete goes on when the screen is
            // left meanwhile (onDestroy drops the view), and then nothing is shown.
            dataProvider.remove(item);
            view.onItemRemoved(position);

            dataSourceInteractor.removeItem(item).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (!result.isSuccess() && view != null) {
                            view.showToast("Delete item failed");
                        }
                    }, error -> {
                        if (view != null) {
                            view.showToast("Delete item failed");
                        }
                    });
        } catch (Exception e) {
            // Any exception raised while fetching the row, removing it or starting the delete is
            // logged here and not rethrown.
            Timber.e(e);
        }
    }

    @Override
    public void clearItems() {
        dataProvider.clear();
        view.dataInvalidated();
    }

    @Override
    public void onShareClicked() {
        // Checks run in order: nothing checked shows a toast, no connection shows a message, and
        // only then are share options resolved; with a single option the share starts at once
        // without a dialog.
        if (isEmptyItemsChecked()) {
            view.showToast(Utils.getLocalString("noneSelectedMessage", "None selected"));
        } else if (!Utils.isConnected()) {
            view.showMessage(Utils.getLocalString("noInternetConnection", "No internet connection"));
        } else {
            CharSequence[] shareOptions = getShareOptions();
            if (shareOptions.length == 1) {
                share(shareOptions[0].toString());
            } else {
                view.showShareDialog(shareOptions);
            }
        }
    }

    private CharSequence[] getShareOptions() {
        // With no configured share options the only choice is "email", so onShareClicked shares by
        // email directly; otherwise the configured options are copied in order, e.g. two options
        // give a two-entry dialog.
        if (control.getShareOptions().isEmpty()) {
            return new CharSequence[]{"email"};
        } else {
            CharSequence[] options = new CharSequence[control.getShareOptions().size()];
            for (int i = 0; i < options.length; i++) {
                options[i] = control.getShareOptions().get(i);
            }
            return options;
        }
    }

    @Override
    public void share(String shareType) {
        // The checked items are collected before the view is told to close share mode, so the set
        // being shared is fixed at this point.
        final Collection<DatasourceItem> checkedItems = getCheckedItems();
        view.onCloseShare();
        ShareListItemsInteractorImpl shareInteractor = new ShareListItemsInteractorImpl(control);

        getView().showLoading();
        // An email format of 0 builds a PDF locally, then either opens an email client with it
        // plus any audio or video values, or shows the PDF, depending on shareType; any other
        // format has the interactor send the PDF and only a success message is shown.
        if (control.getEmailFormat() == 0) {

            interactorDisposable.add(shareInteractor.makePdf(checkedItems, dataSource, requestor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(pdfFile -> {
                        view.hideLoading();
                        if ("email".equals(shareType)) {
                            List<String> attaches = collectAttachesForEmail(checkedItems, dataSource);
                            view.openEmailClient(pdfFile, attaches);
                        } else {
                            view.showPdf(pdfFile);
                        }
                    }, e -> {
                        Timber.e(e);
                        view.hideLoading();
                        view.showError(e);
                    }));
        } else {
            interactorDisposable.add(shareInteractor.sendPdf(checkedItems, dataSource, requestor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                        view.hideLoading();
                        view.showMessage(control.getEmailSuccessMessage());
                    }, e -> {
                        Timber.e(e);
                        view.hideLoading();
                        view.showError(e);
                    }));
        }
    }

    private List<DatasourceItem> getCheckedItems() {
        List<DatasourceItem> checkedItems = new ArrayList<>();
        // Walks the provider in display order, so the result keeps list order and leaves out
        // checked items that are no longer in the provider.
        for (DatasourceItem item : dataProvider.getItems()) {
            if (checkManager.isItemChecked(item)) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    private List<String> collectAttachesForEmail(Collection<DatasourceItem> checkedItems, DataSource dataSource) {
        List<String> attaches = new ArrayList<>();
        for (DatasourceItem item : checkedItems) {
            for (Map.Entry<String, SValue> entry : item.getValues().entrySet()) {
                // Values whose key names no field of the data source are skipped; a video or audio
                // value with a non-empty string form is added as is, and duplicates across items
                // are kept.
                DataField field = dataSource.getFieldById(entry.getKey());
                if (field != null
                        && (field.getFieldType().equals("video") || field.getFieldType().equals("audio"))
                        && StringUtils.isNotEmpty(entry.getValue().toString())) {
                    attaches.add(entry.getValue().toString());
                }
            }
        }
        return attaches;
    }

    @Override
    public void search(String query) {
        view.onSearchStarted();
        // The control derives the search query from the normal base query; the parent item is then
        // set again on whatever query it returns before loading.
        SelectDataQuery baseQuery = createSelectQuery();
        SelectDataQuery simpleSearchQuery = control.getSimpleSearchQuery(query, baseQuery);
        simpleSearchQuery.setParentDataSourceItem(parentDatasourceItem);

        load(simpleSearchQuery);
    }

    @Override
    public void selectAll(boolean selectAll) {
        // Selecting all marks only the rows currently in the provider, not pages still to load;
        // the whole list is redrawn either way so the checkboxes update.
        if (selectAll) {
            List<DatasourceItem> items = dataProvider.getItems();
            checkManager.setCheckedItems(items);
        } else {
            clearSelection();
        }
        view.dataInvalidated();
    }

    public void clearSelection() {
        if (checkManager != null) {
            checkManager.uncheckAllItems();
        }
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<String> items) {
        // Reloads for any change to this control's data source except RECORD_DELETED, so a delete
        // leaves the locally updated list as it is; after onDestroy loadData returns at once
        // because the view is null.
        if (dataSource != null && dataSource.getId() == dataSourceId && reason != DataSourceInvalidateListener.Reason.RECORD_DELETED) {
            loadData();
        }
    }

    @Override
    public void onScrollChanged(int first, int last) {
        // Loads the next page only when the last visible position is the final row, e.g. 50 rows
        // with last = 49, and the loader reports more data.
        if (last == dataProvider.getCount() - 1 && hasMoreData()) {
            view.showItemLoadingIndicator();

            loadMore(new DisposableSingleObserver<List<DatasourceItem>>() {
                @Override
                public void onSuccess(List<DatasourceItem> items) {
                    view.hideItemLoadingIndicator();
                    onItemsLoaded(items);
                }

                @Override
                public void onError(Throwable error) {
                    view.hideItemLoadingIndicator();
                    onDataLoadingError(error);
                }
            });
        }
    }

    @Override
    public void syncSelectAllButtonState() {
        // Because isAllItemsChecked compares against the current provider count, loading another
        // page after select-all switches this back to mode 4.
        int mode = isAllItemsChecked() ? 3 : 4;
        view.setToolbarMode(mode);
    }

    @Override
    public void enableShareMode() {
        view.setToolbarMode(1);
        view.dataInvalidated();
    }

    @Override
    public void onCloseShare() {
        // The selection is cleared before the toolbar reset and redraw, so the redrawn rows show
        // no checks.
        clearSelection();
        view.setToolbarMode(0);
        view.dataInvalidated();
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the view is dropped, so no load or share callback runs
        // against a null view; the untracked delete request in deleteItem checks the view for null
        // instead.
        interactorDisposable.clear();
        unsubscribeLoading();

        dataProvider.unregisterAll();
        dataProvider.clear();
        view = null;
    }


    public void onItemsLoaded(List<DatasourceItem> items) {
        // When the provider holds exactly this batch, it is the first page and the whole list is
        // redrawn; otherwise only the new rows, from the first to the last, are refreshed.
        if (items == null || dataProvider.getCount() == items.size()) {
            view.dataInvalidated();
        } else {
            // For example 20 rows already shown plus a batch of 20 leaves 40 in the provider, so
            // rows 20 to 39 are refreshed; a null batch also redraws everything.
            view.itemRangeChanged(dataProvider.getCount() - items.size(), dataProvider.getCount() - 1);
        }
        view.onDataLoaded();
    }

    private void onDataLoadingError(Throwable error) {
        Timber.e(error);
        view.showDataLoadingError(error);
    }

    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery select = new SelectDataQuery();
        select.setDataSourceId(control.getDataSourceId());
        select.setSortOptions(control.getSortOptions());

        // Server search variables are resolved with null and their request params and where items
        // are copied onto the query; cache reads are disabled for every list query built here.
        ServerSearchConditions conditions = control.getServerSearchOptions().replaceVariables(null);
        select.setRequestParams(conditions.requestParams);
        select.setWhereItems(conditions.whereItems);
        select.setParentDataSourceItem(parentDatasourceItem);
        select.setAllowSelectFromCache(false);
        return select;
    }

    /**
     * Subclasses can supply another CheckManager; since this runs inside the base constructor, an
     * override runs before the subclass's own field initializers.
     */
    protected CheckManager<DatasourceItem> createCheckManager() {
        return new DatasourceMultipleItemCheckManager();
    }

    protected AdvancedControl getControl() {
        return control;
    }

    protected CheckManager<DatasourceItem> getCheckManager() {
        return checkManager;
    }

    public DataSourceDataProvider getDataProvider() {
        return dataProvider;
    }

    protected NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    @Override
    public final void onAttachedToWindow() {
        // do nothing
    }

    @Override
    public final void onDetachedFromWindow() {
        // do nothing
    }


}
