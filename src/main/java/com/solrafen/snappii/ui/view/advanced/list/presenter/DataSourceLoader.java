/*
 * Feeds a list from a DataPager and fills items with fields from one-to-one related records.
 * getSingleData pulls the next page on the io scheduler and appends it to the data provider, while
 * hasMoreData and changeQuery pass straight to the pager. fillItemFromRelationship makes its
 * lookups through the requestor only when the returned Single is subscribed.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DataSourceLoader implements DataLoader {
    private final DataSourceDataProvider dataProvider;
    private final NewSnappiiRequestor requestor;
    private final DataPager<DatasourceItem, SelectDataQuery> dataPager;

    public DataSourceLoader(DataSourceDataProvider dataProvider, NewSnappiiRequestor requestor, DataPager<DatasourceItem, SelectDataQuery> dataPager) {
        this.dataProvider = dataProvider;
        this.requestor = requestor;

        this.dataPager = dataPager;
    }

    protected DataSourceDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public Single<List<DatasourceItem>> getSingleData() {
        return dataPager.nextPage()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(newData -> dataProvider.addItems(newData));
    }

    @Override
    public Single<DatasourceItem> fillItemFromRelationship(DatasourceItem item, DataSource dataSource) {
        // Keeps only one-to-one relationships whose parent is this data source; the filter is lazy
        // and is applied again each time the loop below iterates it.
        FluentIterable<Relationship> oneToOneRelationships = FluentIterable.from(dataSource.getRelationships()).filter(new Predicate<Relationship>() {
            @Override
            public boolean apply(Relationship input) {
                return input != null && Relationship.Type.ONE_TO_ONE.equals(input.getType()) && input.getParentDataSourceId() == dataSource.getId();
            }
        });
        // The synchronous lookups run on the subscribing thread, because no scheduler is set here.
        return Single.create(e -> {
           for (Relationship relationship: oneToOneRelationships) {
               DataSourceSelectResult oneToOneDatasourceItem = DataSourceUtils.getOneToOneDatasourceItemSync(relationship.getChildDataSourceId(), item, requestor);
               // A lookup with no result, or with more than one item, adds nothing for that
               // relationship.
               if (oneToOneDatasourceItem != null && oneToOneDatasourceItem.getItems().size() == 1) {
                   DatasourceItem loadedDatasourceItem = oneToOneDatasourceItem.getItems().get(0);
                   for (String ddKey: loadedDatasourceItem.getValues().keySet()) {
                       // Keys get the child's data source id as a prefix, so field name from
                       // source 12 is stored as 12.name beside the item's own fields.
                       item.getValues().put(loadedDatasourceItem.getDataSourceId() + "." + ddKey, loadedDatasourceItem.getValues().get(ddKey));
                   }
               }
           }
           // Emits the same item instance that was passed in, now changed in place.
           e.onSuccess(item);
        });
    }

    @Override
    public boolean hasMoreData() {
        return dataPager.hasNextPage();
    }

    @Override
    public boolean changeQuery(SelectDataQuery query) {
	    return dataPager.changeQuery(query);
    }

}
