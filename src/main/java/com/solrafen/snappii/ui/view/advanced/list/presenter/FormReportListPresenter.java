/*
 * Presents a list of form reports. Clicking a row downloads its report through
 * FormReportListInteractor on the io scheduler and shows it with its stored content type. Deleting
 * a row also removes the report's local file. The list query carries the control's search filter,
 * and loading feedback and messages go to the view cast to FormReportListView.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.FormReportListView;
import com.solrafen.snappii.utils.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormReportListPresenter extends AdvancedListPresenterImpl {
    private FormReportListInteractor formReportListInteractor;

    public FormReportListPresenter(AdvancedControl control, DatasourceItem datasourceItem,
                                   DataSourceDataProvider dataProvider, DataLoader dataLoader,
                                   NewSnappiiRequestor requestor,
                                   FormReportListInteractor formReportListInteractor,
                                   DataSourceInteractor dataSourceInteractor,
                                   AdvancedControlView view) {
        super(control, datasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
        this.formReportListInteractor = formReportListInteractor;
    }

    @Override
    protected FormReportListView getView() {
        // The cast assumes the view passed to the constructor is a FormReportListView.
        return (FormReportListView) super.getView();
    }

    @Override
    public void onItemClick(int position) {
        DatasourceItem item = getDataProvider().getItem(position);
        // A position with no item is only logged, and no loading indicator is shown.
        if (item == null) {
            Timber.e("DatasourceItem is null");
            return;
        }
        // The indicator is hidden again in both the success and the error callback.
        getView().showLoading();
        // The subscription is kept in interactorDisposable along with the presenter's other
        // interactor work.
        this.interactorDisposable.add(formReportListInteractor.getReport(item, getRequestor())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    getView().hideLoading();
                    // The content type is read from the item's raw values and can be null when it
                    // was never stored.
                    String reportContentType = item.getRawValues().get("reportContentType");
                    getView().showReport(file, reportContentType);
                }, throwable -> {
                    Timber.e(throwable);
                    getView().hideLoading();
                    getView().showMessage("Report is not ready. Try again later");
                }));
    }

    @Override
    public void deleteItem(int position) {
        // The item is read before the base deletion runs, so the path comes from the row being
        // removed.
        DatasourceItem item = getDataProvider().getItem(position);
        super.deleteItem(position);
        // A report never downloaded has no "localPath" value.
        String localReportPath = item.getRawValues().get("localPath");
        if (StringUtils.isNotEmpty(localReportPath) && FileUtils.isFileExists(localReportPath)) {
            File oldFile = new File(localReportPath);
            // A failed file delete is only logged; the list deletion has already run by then.
            if (!oldFile.delete()) {
                Timber.e("Error delete file %s", localReportPath);
            }
        } else {
            Timber.e("localReportPath is wrong");
        }
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery selectDataQuery = super.createSelectQuery();
        // The base query is extended in place with the control's search filter before it is
        // returned.
        getControl().assignSearchFilter(selectDataQuery);
        return selectDataQuery;
    }
}
