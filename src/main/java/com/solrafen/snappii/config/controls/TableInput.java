/*
 * Models a table input whose rows can be drawn from their own child controls and whose list can be
 * filtered on the server. parseFromJson runs the base parsing, then reads the optional cell view
 * (child controls and row height) and the optional list search options. All filter state lives in
 * one ServerSearchConditions object, which the filter methods and getSelectQuery use.
 * getSelectQuery builds the child data source query for a parent item and applies the named filter
 * to it.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ControlParser;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableInput extends AbstractTableInput implements ServerFilteredControl {

    /**
     * Stays null unless the JSON has "tableCellView" with "cellControls"; an empty array gives an
     * empty list instead.
     */
    private List<Control> cellControls = null;
    /**
     * -1 means the JSON gave no "cellHeight".
     */
    private int cellHeight = -1;

    /**
     * Marked transient, so Java serialization and Gson's default handling skip it; parsing may
     * replace this object.
     */
    private transient ServerSearchConditions serverSearchOptions = new ServerSearchConditions();
    private boolean hasServerSearchSettings = false;


    public TableInput() {
    }

    public TableInput(SnappiiButton control) {
        super(control);
    }

    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        // Base parsing runs before the cell view and search options are read.
        super.parseFromJson(json, config, gson);

        if (json.has("tableCellView")) {
            JsonObject cellObject = json.get("tableCellView").getAsJsonObject();
            JsonElement jsonControls = cellObject.get("cellControls");
            if (jsonControls != null) {
                List<JsonObject> jsonObjects = getJsonArray(jsonControls);
                cellControls = new ArrayList<>();
                for (JsonObject jsonControl : jsonObjects) {
                    // Children are parsed with the same Gson and config and kept in JSON order.
                    Control control = ControlParser.parse(jsonControl, gson, config);
                    cellControls.add(control);
                }
            }
            if (cellObject.has("cellHeight")) {
                cellHeight = cellObject.get("cellHeight").getAsInt();
            }
        }

        // Search options are read whether or not server search is enabled; request parameters are
        // set in both cases.
        JsonElement listSearchOptions = json.get("listSearchOptions");
        if (listSearchOptions != null) {
            parseSearchOptions(listSearchOptions, config);
            // Assigned after parseSearchOptions, so the parameters land on the object that method
            // may have just put in place instead of being lost with the replaced one.
            serverSearchOptions.requestParams = ParsingUtils.parseRequestParams(
                    listSearchOptions.getAsJsonObject(),
                    config.getDataSourceById(getDataSourceId())
            );
        }


    }

    private void parseSearchOptions(JsonElement listSearchOptions, Config config) {
        JsonObject jsonServerSideOptions = listSearchOptions.getAsJsonObject();
        // A missing or false "isEnabled" keeps the default conditions and leaves
        // hasServerSearchSettings false.
        if (jsonServerSideOptions.get("isEnabled") != null && jsonServerSideOptions.get("isEnabled").getAsBoolean()) {
            hasServerSearchSettings = true;
            serverSearchOptions = ParsingUtils.parseServerConditions(
                    listSearchOptions,
                    config.getDataSourceById(getDataSourceId()));
        }

    }

    public List<Control> getCellControls() {
        return cellControls;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Stores values in the current conditions object, so values set before parseFromJson replaces
     * that object are not carried over.
     */
    @Override
    public void setFilterValues(HashMap<String, SValue> values, String filterName) {
        serverSearchOptions.setSearchFilterValues(values, filterName);
    }

    @Override
    public HashMap<String, SValue> getFilterValues(String filterName) {
        return serverSearchOptions.getSearchFilterValues(filterName);
    }

    public ServerSearchConditions getServerFilter() {
        return serverSearchOptions;
    }

    @Override
    public List<String> getFilterVariables() {
        return serverSearchOptions.getVariables();
    }

    @Override
    public boolean isFilterReady(String filterName) {
        return serverSearchOptions.isFilterReady(filterName);
    }

    @Override
    public void clearFilterValues() {
        serverSearchOptions.clearValues();
    }

    /**
     * Builds the child data source query for the parent item first, then adds the server filter
     * for the filter name to it.
     */
    public SelectDataQuery getSelectQuery(String filterName, DatasourceItem parentItem) {
        SelectDataQuery query = DataSourceUtils.composeChildDataSourceSelectQuery(parentItem, getDataSourceId());
        getServerFilter().assignToQuery(filterName, query);
        return query;
    }

    /**
     * True only when the search options had "isEnabled" set to true.
     */
    public boolean isHasServerSearchSettings() {
        return hasServerSearchSettings;
    }
}
