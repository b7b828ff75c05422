package com.solrafen.snappii.ui.view.advanced.list.presenter;

import io.reactivex.Single;

import java.util.List;

/**
 * Pages through the results of a query Q of items T.
 */
public interface DataPager<T, Q> {
    Single<List<T>> nextPage();

    boolean hasNextPage();

    /**
     * Returns whether the query was taken, as DataLoader.changeQuery does.
     */
    boolean changeQuery(Q query);
}
