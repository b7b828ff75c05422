/*
 * Base for data preload buttons: it downloads every data source listed on the button plus every
 * SQL remote data source from the config, straight from the server. A tap does nothing but show a
 * toast when offline, and is ignored while the same control is already loading. Otherwise it marks
 * the control as loading in DataPreloadManager and deletes local SQL remote data. It then signs in
 * to each source one at a time and loads all sources in parallel, page by page. When every load
 * finishes, or one fails, a toast is shown and the loading state is reset. Subclasses supply
 * updateLoadingProgress to show or hide their progress UI.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

abstract class DataPreloadClickListenerBase implements Executor {
    protected final DataPreloadButton button;
    protected final Context context;

    /**
     * Emits a DownloadStatus after each page read for one data source, until the source is fully
     * read, an error occurs or the subscriber cancels.
     */
    private static class LoaderSubscribe implements FlowableOnSubscribe<DownloadStatus> {

        @Deprecated
        private final int datasourceId;
        private final ServerSearchConditions serverSearchConditions;

        LoaderSubscribe(int datasourceId, ServerSearchConditions serverSearchConditions) {
            this.datasourceId = datasourceId;
            this.serverSearchConditions = serverSearchConditions;
        }

        @Override
        public void subscribe(FlowableEmitter<DownloadStatus> e) {

            SelectDataQuery selectDataQuery = new SelectDataQuery();
            // Both cache flags are turned off so every page comes from the server rather than
            // local data.
            selectDataQuery.setAllowSelectFromCache(false);
            selectDataQuery.setDataSourceId(datasourceId);
            selectDataQuery.setCanBePerformedOnCachedData(false);
            if (serverSearchConditions != null) {
                serverSearchConditions.assignToQuery(null, selectDataQuery);
            }

            // The start value is the page counter 0, 1, 2, not an item offset; with a total of
            // 2500, pages 0, 1 and 2 load 1000, 2000 and 2500 items, and the third page ends the
            // loop.
            int pageSize = 1000;
            int currentPage = 0;
            int loadedCount = 0;
            boolean requestListEnd = false;
            // One status object is mutated and re-emitted for every page, so a subscriber sees the
            // same instance with new counts.
            DownloadStatus status = new DownloadStatus();
            status.dsId = datasourceId;
            while (!requestListEnd && !e.isCancelled()) {
                selectDataQuery.setPageSize(pageSize);
                selectDataQuery.setStart(currentPage);

                try {
                    DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(selectDataQuery);
                    loadedCount += result.getItems().size();
                    int total = result.getTotal();
                    // A page that returns nothing also ends the loop, even while loadedCount is
                    // still under total.
                    if (loadedCount >= total || result.getItems().isEmpty()) {
                        requestListEnd = true;
                    } else {
                        currentPage++;
                    }
                    status.loaded = loadedCount;
                    status.total = total;
                    e.onNext(status);
                } catch (Exception ex) {
                    // Any failure of a page is sent downstream and stops further pages for this
                    // source.
                    e.onError(ex);
                    requestListEnd = true;
                }
            }
            e.onComplete();
        }
    }

    /**
     * Progress of one source: its id, the items loaded so far and the total the server reported.
     */
    static class DownloadStatus {
        int dsId;
        int loaded;
        int total;
    }

    DataPreloadClickListenerBase(Context context, DataPreloadButton button) {
        this.button = button;
        this.context = context;
    }

    public void execute() {
        // When offline only the toast is shown; no loading state is set.
        if (!Utils.isConnected()) {
            showTooltip(Utils.getLocalString("noInternetConnection", "No internet connection."));
        } else {
            loadData();
        }
    }

    /**
     * Load all the data sources asynchronously.
     */
    private void loadData() {
        String controlId = button.getControlId();
        // Guards against starting a second preload while this control's first one is still
        // running.
        if (DataPreloadManager.getInstance().getProgressStateByControlId(controlId)) {
            return;
        }
        onStartLoading();
        Map<Integer, ServerSearchConditions> dsFilteredOptions = button.getDsFilteredOptions();
        Map<Integer, ?> sqlRemoteDsOptions = SnappiiApplication.getConfig()
                .getSQLRemoteDatasource();

        DataSourceManager dataSourceManager = DataSourceManager.getInstance();
        for (Map.Entry<Integer, ?> entry : sqlRemoteDsOptions.entrySet()) {
            // Local data of every SQL remote source is deleted before reloading, even if later
            // loads fail.
            dataSourceManager.removeSqlRemoveDataLocally(entry.getKey());
        }

        List<Integer> dataSources = button.getDataSources();
        // SQL remote ids are appended after the button's own ids; an id present in both lists is
        // loaded twice.
        if (!sqlRemoteDsOptions.isEmpty()) {
            List<Integer> listDS = new ArrayList<>();
            listDS.addAll(dataSources);
            listDS.addAll(sqlRemoteDsOptions.keySet());
            dataSources = listDS;
        }

        // concatMap runs OAuth one source at a time; sources whose sign-in is cancelled complete
        // empty and are skipped, and the loads then run in parallel through flatMap.
        Disposable disposable = Flowable.fromIterable(dataSources)
                .concatMap(dsId -> OAuthHelper.startOAuth(dsId, context)
                        .toFlowable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                ).filter(dsId -> dsId != null)
                .observeOn(Schedulers.io())
                .flatMap(dsId -> {
                    // A null map or a missing entry leaves the source without filter conditions.
                    ServerSearchConditions conditions = (dsFilteredOptions == null
                            ? null
                            : dsFilteredOptions.get(dsId)
                    );
                    // BUFFER keeps every emitted status until the main thread consumes it.
                    return Flowable.create(new LoaderSubscribe(dsId, conditions), BackpressureStrategy.BUFFER);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        status -> {
                            Timber.d("From DS:" + status.dsId + " loaded:" + status.loaded + " of:" + status.total);
                        },
                        throwable -> {
                            Timber.e(throwable);
                            // An error from any single source ends the whole preload and goes to
                            // the error path; other sources' results are not reported.
                            onErrorLoading();
                        },
                        () -> {
                            Timber.d("DS preloading complete");
                            // Completion arrives only after every source's loader has completed.
                            onSuccessLoading();
                        }
                );
        // The subscription is handed to DataPreloadManager so it outlives this listener and can be
        // disposed from there.
        DataPreloadManager.getInstance().addSubscription(disposable);
    }

    protected void onStartLoading() {
        updateLoadingProgressAndState(true);
    }

    protected void onSuccessLoading() {
        updateLoadingProgressAndState(false);
        showTooltip(Utils.getLocalString(
                "dataPreloadFinished",
                "Data loading has been successfully finished."));
    }

    private void onErrorLoading() {
        updateLoadingProgressAndState(false);
        showTooltip(Utils.getLocalString("error_app_internal", "Error."));
    }

    private void showTooltip(String tooltip) {
        Toast.makeText(context, tooltip, Toast.LENGTH_LONG).show();
    }

    private void updateLoadingProgressAndState(boolean progressStart) {
        // The loading flag is stored before the UI changes, so the in-progress check above sees
        // the new state at once.
        DataPreloadManager.getInstance().setProgressStateByControlId(progressStart, button.getControlId());
        updateLoadingProgress(progressStart);
    }

    /**
     * Update progress bar state.
     * 
     * @param progressStart true if loading is started and progress should be shown.
     */
    abstract void updateLoadingProgress(boolean progressStart);
}
