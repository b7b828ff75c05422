package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites: records of a favorites data source that are either copies of the liked records or
 * references to them (the field referencePrimaryKey holds the liked record's key).
 */
public class FavoritesUtils {

    public enum FavoritesMode {
        COPY, REFERENCE
    }

    /**
     * These field names are stored in existing favorites records, so renaming them stops those
     * records from being read.
     */
    public static final String REFERENCE_PRIMARY_KEY = "referencePrimaryKey";
    public static final String REFERENCE_DATA_SOURCE_ID = "referenceDataSourceId";
    public static final String DETAIL_VIEW_ID = "detailViewId";

    private FavoritesUtils() {
    }

    /**
     * The favorites record that refers to the item, if any (the result's items). The user id
     * isn't used as a filter yet.
     */
    public static void requestFromFavorites(DatasourceItem item, int userId, int favoritesDataSourceId,
                                            AsyncHandler<DataSourceSelectResult> handler) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(favoritesDataSourceId);
        DataField field = new DataField();
        field.setId(REFERENCE_PRIMARY_KEY);
        // The query matches only on referencePrimaryKey, so copy-mode favorites, whose key is
        // empty, are never found.
        query.getWhereItems().add(new WhereItem(field, AdvancedSearchCondition.EQUALS, item.getPrimaryKey(), "AND"));
        DataSourceManager.getInstance().select(query, handler);
    }

    /**
     * A favorite that holds a liked record's key refers to it; another is a copy.
     */
    public static FavoritesMode getItemMode(DatasourceItem favorite) {
        String key = favorite.getRawValues().get(REFERENCE_PRIMARY_KEY);
        // A null or empty key counts as a copy.
        return key != null && !key.isEmpty() ? FavoritesMode.REFERENCE : FavoritesMode.COPY;
    }

    /**
     * The detail view the favorite was added from, if it kept one.
     */
    public static String getDetailViewId(DatasourceItem favorite) {
        return favorite.getRawValues().get(DETAIL_VIEW_ID);
    }

    /**
     * The records that the favorites refer to, selected from their data sources.
     */
    public static Flowable<List<DatasourceItem>> loadFlowableReferencedItems(List<DatasourceItem> favorites) {
        // The selects run only on subscription, one after another, and the found records follow
        // the order of the favorites.
        return Flowable.fromCallable(() -> {
            List<DatasourceItem> found = new ArrayList<>();
            for (DatasourceItem favorite : favorites) {
                String dataSourceId = favorite.getRawValues().get(REFERENCE_DATA_SOURCE_ID);
                // Favorites without a source id are skipped, so the result can be shorter than the
                // input.
                if (dataSourceId == null || dataSourceId.isEmpty()) {
                    continue;
                }
                SelectDataQuery query = new SelectDataQuery();
                // A non-numeric id throws NumberFormatException, which ends the Flowable with an
                // error and drops the records already found.
                query.setDataSourceId(Integer.parseInt(dataSourceId));
                DataField field = new DataField();
                field.setId(UpdateDataQuery.PRIMARY_KEY_FIELD);
                query.getWhereItems().add(new WhereItem(field, AdvancedSearchCondition.EQUALS, favorite.getRawValues().get(REFERENCE_PRIMARY_KEY), "AND"));
                // A deleted reference adds nothing, and several matching records are all added.
                found.addAll(DataSourceManager.getInstance().selectSync(query).getItems());
            }
            return found;
        });
    }
}
