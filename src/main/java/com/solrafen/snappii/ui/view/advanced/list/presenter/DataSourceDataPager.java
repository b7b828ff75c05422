/*
 * Loads a query's results one page at a time through DataSourceInteractor and drops null or
 * deleted items from each page. changeQuery must run before nextPage, because it installs the
 * query and resets the counters. Each nextPage call then advances the query's start and marks a
 * load in progress until the returned Single succeeds, fails or is disposed. hasNextPage compares
 * the running item count with the total from the latest result.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import timber.log.Timber;

public class DataSourceDataPager implements DataPager<DatasourceItem, SelectDataQuery> {
    private DataSourceInteractor interactor;
    private SelectDataQuery query;
    /**
     * -1 means no page has come back yet, which keeps hasNextPage true until the first result
     * reports a real total.
     */
    private int total = -1;
    private int currentItemsCount = 0;
    private volatile boolean isLoading = false;

    public DataSourceDataPager(DataSourceInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public Single<List<DatasourceItem>> nextPage() {
        // A refused call yields a Single that fails with NoSuchElementException, since an empty
        // source turned into a Single signals that error.
        if (isLoading || !hasNextPage()) {
            return Observable.<List<DatasourceItem>>empty().singleOrError();
        } else {
            // Start and the flag change when nextPage is called, but the load itself waits until
            // the Single is subscribed.
            transformQueryForNextPage(query);
            isLoading = true;
            return Single.defer(() -> interactor.load(query))
                    .doOnSuccess(beforeResult -> {
                        total = beforeResult.getTotal();
                        // Counts raw items before the null and deleted filter below, so the count
                        // stays comparable with the reported total.
                        currentItemsCount = currentItemsCount + beforeResult.getItems().size();
                    }).flatMap(r -> Single.just(r.getItems()))
                    .flatMap(list -> Flowable.fromIterable(list).filter(item -> item != null && !item.isSnappiiIsDeleted()).toList())
                    .doOnSuccess(datasourceItems -> isLoading = false)
                    // A failed page clears the flag too, so the page or the query can be asked again.
                    .doOnError(error -> isLoading = false)
                    .doOnDispose(() -> {
                        Timber.v("nextPage Flowable unsubscribed");
                        isLoading = false;
                    });
        }
    }

    /**
     * Start works as a page index: reset leaves it at -1, so the first page asks for start 0, the
     * second for 1, and so on.
     */
    private void transformQueryForNextPage(SelectDataQuery query) {
        query.setStart(query.getStart() + 1);
    }

    @Override
    public boolean hasNextPage() {
        // Example: with a total of 45 and pages of 20, the counts 20 and 40 allow more pages, and
        // 45 ends paging.
        return !isLoading
                && (total < 0 || currentItemsCount < total);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void reset() {
        query.setStart(-1);
        total = -1;
        currentItemsCount = 0;
        isLoading = false;
    }

    @Override
    public boolean changeQuery(SelectDataQuery query) {
        if(isLoading && this.query != null && this.query.equals(query)) {
            return false;
        }
        this.query = query;
        reset();
        return true;
    }
}
