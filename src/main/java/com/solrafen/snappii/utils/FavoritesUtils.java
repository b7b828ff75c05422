package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;

/**
 * Favorites: records of a favorites data source that are either copies of the liked records or
 * references to them (the field referencePrimaryKey holds the liked record's key).
 */
public class FavoritesUtils {

    public enum FavoritesMode {
        COPY, REFERENCE
    }

    public static final String REFERENCE_PRIMARY_KEY = "referencePrimaryKey";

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
        query.getWhereItems().add(new WhereItem(field, AdvancedSearchCondition.EQUALS, item.getPrimaryKey(), "AND"));
        DataSourceManager.getInstance().select(query, handler);
    }
}
