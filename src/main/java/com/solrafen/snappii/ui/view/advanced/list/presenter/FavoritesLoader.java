/*
 * Extends the data source loader for favorites, where an item can stand for another record by
 * reference. After each page it starts a separate background load of the referenced records that
 * the FavoritesDataProvider does not hold yet, and stores them there on the main thread. When an
 * item with a detail view id is filled, it is swapped for the referenced record the provider
 * holds.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.FavoritesDataProvider;
import com.solrafen.snappii.utils.FavoritesUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FavoritesLoader extends DataSourceLoader {

    public FavoritesLoader(FavoritesDataProvider dataProvider, NewSnappiiRequestor requestor, DataPager<DatasourceItem, SelectDataQuery> dataPager) {
        super(dataProvider, requestor, dataPager);
    }

    @Override
    protected FavoritesDataProvider getDataProvider() {
        // The cast holds because the constructor accepts only a FavoritesDataProvider.
        return (FavoritesDataProvider) super.getDataProvider();
    }

    @Override
    public Single<List<DatasourceItem>> getSingleData() {
        return super.getSingleData()
                .doOnSuccess(items -> {
                    List<DatasourceItem> itemsForReferenceLoading = getItemsToLoad(items);
                    if (itemsForReferenceLoading.isEmpty()) {
                        return;
                    }
                    // This load is not chained into the returned Single, so the page is emitted
                    // without waiting for it and its errors are only logged.
                    FavoritesUtils.loadFlowableReferencedItems(itemsForReferenceLoading)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(datasourceItems -> getDataProvider().setReferencedItems(datasourceItems), Timber::e);
                });
    }

    @Override
    public Single<DatasourceItem> fillItemFromRelationship(DatasourceItem item, DataSource dataSource) {
        return super.fillItemFromRelationship(item, dataSource)
                .flatMap(datasourceItem -> Single.just(!StringUtils.isEmpty(FavoritesUtils.getDetailViewId(datasourceItem)) ? getOriginalItem(datasourceItem) : datasourceItem));
    }

    private DatasourceItem getOriginalItem(DatasourceItem item) {
        // Only REFERENCE items are replaced; items in any other mode are returned as they are.
        return FavoritesUtils.getItemMode(item) == FavoritesUtils.FavoritesMode.REFERENCE ? getDataProvider().getReferencedItem(item) : item;
    }

    private List<DatasourceItem> getItemsToLoad(List<DatasourceItem> items) {
        List<DatasourceItem> result = new ArrayList<>();
        for (DatasourceItem item : items) {
            // Skipping items the provider already contains keeps later pages from loading the same
            // reference again.
            if (FavoritesUtils.getItemMode(item) == FavoritesUtils.FavoritesMode.REFERENCE && !getDataProvider().isContainsItem(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
