/*
 * Holds a chart control's settings read from a JSON config, builds one data query per chart
 * series, and passes server filter calls on to every series. The constructor calls parseFromJson,
 * where each optional key that is absent leaves its field at its default, and pie colours go
 * through parsePieColors. getSelectQuery turns one ChartAxisDataItem into a SelectDataQuery and
 * uses getDataSourceAxisFields to choose its columns from the application config's data source.
 * The filter methods walk the shared chartAxisDataItems list: values are set on or cleared from
 * each item's search conditions, getFilterValues merges them into one map, and isFilterReady needs
 * every item to be ready.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ChartAxis;
import com.solrafen.snappii.config.ChartAxisDataItem;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.parsers.ColorParser;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.ChartUtils;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ChartControl extends FormInput implements HasFieldId, ServerFilteredControl {
    /**
     * Starts as FieldId.EMPTY and changes only through setFieldId; parseFromJson never sets it.
     */
    private FieldId fieldId = FieldId.EMPTY;

    private ChartUtils.ChartRefresh showRefreshButton;
    private ChartUtils.ChartType chartType;
    private ChartUtils.ChartLegendPosition legendPosition;

    private int dataSourceId;
    private String chartTitle = "";
    private int axisColor;
    private int gridColor;
    private int gridBgColor;
    private int legendBgColor;

    private boolean isDrawValues;
    private String emptyDataMessage = "";
    /**
     * Comes from the "ratesContent" key and stays null when that key is absent, whereas
     * emptyDataMessage and chartTitle default to "".
     */
    private String ratesExpression;
    /**
     * Read as an int from "intervalRefresh"; it stays 0 when the key is absent.
     */
    private int intervalRefresh;
    /**
     * Maps a pie slice's value text to a colour int, filled by parsePieColors; a later duplicate
     * text replaces the earlier colour.
     */
    private Map<String, Integer> colorsMap = new HashMap<>();

    private ChartAxis chartAxisX;
    private ChartAxis chartAxisY;

    /**
     * Starts empty and is replaced only when the config has "chartAxisData"; the filter methods
     * iterate this list.
     */
    private List<ChartAxisDataItem> chartAxisDataItems = new ArrayList<>();
    /**
     * Always reassigned by parseFromJson, even when "chartSortOptions" is missing.
     */
    private ParsingUtils.ServerSortConditions serverSortOptions = new ParsingUtils.ServerSortConditions();

    /**
     * Leaves every field at its default, so the enum fields and both axes stay null.
     */
    public ChartControl() {
    }

    public ChartControl(SnappiiButton button, JsonObject config, Config controlsConfig) {
        super(button);
        // Runs after the FormInput constructor, so the button is in place before the chart keys
        // are read.
        parseFromJson(config, controlsConfig);
    }

    private void parseFromJson(JsonObject chartConfig, Config controlsConfig) {
        // A missing chartType or legendPosition is only logged through Timber; parsing goes on and
        // leaves that field null.
        JsonElement el = chartConfig.get("chartType");
        if (el != null) {
            chartType = ChartUtils.ChartType.fromString(el.getAsString());
        } else {
            Timber.e("Missed chartType");
        }

        el = chartConfig.get("legendPosition");
        if (el != null) {
            legendPosition = ChartUtils.ChartLegendPosition.fromString(el.getAsString());
        } else {
            Timber.e("Missed legendPosition");
        }

        el = chartConfig.get("refreshData");
        if (el != null) {
            showRefreshButton = ChartUtils.ChartRefresh.fromString(el.getAsString());
        }
        el = chartConfig.get("emptyDataMessage");
        if (el != null) {
            emptyDataMessage = el.getAsString();
        }

        el = chartConfig.get("ratesContent");
        if (el != null) {
            ratesExpression = el.getAsString();
        }

        el = chartConfig.get("isSharingEnabled");
        if (el != null) {
            // Only the int value 1 turns sharing on; any other number turns it off.
            setSharingEnabled(chartConfig.get("isSharingEnabled").getAsInt() == 1);
        }

        el = chartConfig.get("chartTitle");
        if (el != null) {
            chartTitle = el.getAsString();
        }
        el = chartConfig.get("intervalRefresh");
        if (el != null) {
            intervalRefresh = el.getAsInt();
        }

        // set draw values
        el = chartConfig.get("isDrawValues");
        if (el != null) {
            // As with sharing, only 1 means true; 0 or 2 leave values undrawn.
            isDrawValues = (1 == el.getAsInt());
        }

        // Chart axis
        el = chartConfig.get("xAxis");
        // An axis is parsed only when the key holds a JSON object; a JSON null or a primitive
        // leaves chartAxisX null.
        if (el != null && !el.isJsonNull() && el.isJsonObject()) {
            JsonObject xAxisData = el.getAsJsonObject();
            chartAxisX = ChartAxis.parseChartAxis(xAxisData);
        }

        el = chartConfig.get("yAxis");
        if (el != null && !el.isJsonNull() && el.isJsonObject()) {
            JsonObject yAxisData = el.getAsJsonObject();
            chartAxisY = ChartAxis.parseChartAxis(yAxisData);
        }

        el = chartConfig.get("chartAxisData");
        // Accepts either an array of series objects or a single object and puts both into one
        // list, so later code sees a single shape.
        if (el != null) {
            JsonArray arr;
            List<JsonObject> chartData = new ArrayList<>();
            if (el.isJsonArray()) {
                arr = el.getAsJsonArray();

                for (int i = 0; i < arr.size(); i++) {
                    // Each array element must be a JSON object, because Gson's getAsJsonObject
                    // throws IllegalStateException on any other element type.
                    chartData.add(arr.get(i).getAsJsonObject());
                }
            } else if (el.isJsonObject()) {
                chartData.add(el.getAsJsonObject());
            }

            // Runs whenever the key is present; if it holds neither an array nor an object, an
            // empty list is parsed and replaces the default.
            chartAxisDataItems = ChartAxisDataItem.parseChartAxisData(chartData, controlsConfig);
        }

        // set color for chart elements
        el = chartConfig.get("axisesColor");
        // Each colour key must hold a JSON object for ColorParser; a missing key leaves that
        // colour at 0.
        if (el != null) {
            axisColor = ColorParser.jsonToColor(el.getAsJsonObject());
        }

        el = chartConfig.get("gridLinesColor");
        if (el != null) {
            gridColor = ColorParser.jsonToColor(el.getAsJsonObject());
        }

        el = chartConfig.get("gridBGColor");
        if (el != null) {
            gridBgColor = ColorParser.jsonToColor(el.getAsJsonObject());
        }

        el = chartConfig.get("legendBGColor");
        if (el != null) {
            legendBgColor = ColorParser.jsonToColor(el.getAsJsonObject());
        }

        // Sorting
        serverSortOptions = ParsingUtils.parseServerSortConditions(chartConfig.get("chartSortOptions"));

        // Pie Colors
        el = chartConfig.get("pieColors");
        if (el != null) {
            parsePieColors(el);
        }
    }

    /**
     * Takes an array or a single object, like chartAxisData, and adds only entries that have both
     * "valueText" and "valueColor". For example, [{A, red}, {A, blue}] leaves "A" mapped to blue,
     * because the second put overwrites the first.
     */
    private void parsePieColors(JsonElement el) {
        List<JsonObject> pieObjects = new ArrayList<>();

        if (el.isJsonArray()) {
            JsonArray array = el.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                pieObjects.add(array.get(i).getAsJsonObject());
            }
        } else if (el.isJsonObject()) {
            pieObjects.add(el.getAsJsonObject());
        }

        if (!pieObjects.isEmpty()) {
            for (JsonObject pieObject :pieObjects) {
                JsonElement text = pieObject.get("valueText");
                JsonElement color = pieObject.get("valueColor");
                if (text != null && color != null) {
                    String valueText = text.getAsString();
                    int valueColor = ColorParser.jsonToColor(color.getAsJsonObject());
                    colorsMap.put(valueText, valueColor);
                }
            }
        }
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public ChartUtils.ChartRefresh getShowRefreshButton() {
        return showRefreshButton;
    }

    public ChartUtils.ChartType getChartType() {
        return chartType;
    }

    public int getIntervalRefresh() {
        return intervalRefresh;
    }

    public boolean isDrawValues() { return isDrawValues; }

    public ChartAxis getChartAxisX() {
        return chartAxisX;
    }

    public ChartAxis getChartAxisY() {
        return chartAxisY;
    }

    public ChartUtils.ChartLegendPosition getLegendPosition() {
        return legendPosition;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public List<ChartAxisDataItem> getChartAxisDataItems() {
        return chartAxisDataItems;
    }

    public ParsingUtils.ServerSortConditions getServerSortOptions() {
        return serverSortOptions;
    }

    /**
     * Builds the query for one series: its data source, aggregates and group-by come from the
     * item, while the sort options are the chart's and are shared by all series. The item's search
     * conditions are applied last with a null filter name, and the result of assignToQuery is what
     * gets returned.
     */
    public SelectDataQuery getSelectQuery(ChartAxisDataItem chartAxisDataItem) {
        int dsId = chartAxisDataItem.getDataSourceId();

        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(dsId);
        selectDataQuery.setAggregates(chartAxisDataItem.getAggregates());
        selectDataQuery.setGroupBy(chartAxisDataItem.getGroupByClause());
        // Integer.MAX_VALUE as the page size asks for every row of the series in a single page.
        selectDataQuery.setPageSize(Integer.MAX_VALUE);
        selectDataQuery.setSortOptions(getServerSortOptions().serverSortOptions);

        List<DataField> selectFields = getDataSourceAxisFields(dsId, chartAxisDataItem);
        // When no field matches, select fields are left unset instead of being set to an empty
        // list.
        if (!selectFields.isEmpty()) {
            selectDataQuery.setSelectFields(selectFields);
        }

        ServerSearchConditions ds = chartAxisDataItem.getServerSearchOptions();
        return ds.assignToQuery(null, selectDataQuery);
    }

    /**
     * Keeps the non-hidden fields of the data source whose id equals the item's X field id or its
     * Y field name. When the item has aggregate functions, the Y name is taken from the first
     * function's field instead. For example, with X "date", Y "amount" and one sum over "total",
     * the result holds "date" and "total" but not "amount". The order follows the iteration order
     * of the fields map.
     */
    private List<DataField> getDataSourceAxisFields(int dsId, ChartAxisDataItem chartAxisDataItem) {
        List<DataField> selectedFields = new ArrayList<>();
        Map<String, DataField> dataSourceFields = SnappiiApplication.getConfig().getDataSourceById(dsId).getFields();

        for(Map.Entry<String, DataField> dataFieldEntry : dataSourceFields.entrySet()) {
            DataField dataField = dataFieldEntry.getValue();
            String fieldNameY = chartAxisDataItem.getFieldIdY();

            if (chartAxisDataItem.getAggregates() != null && chartAxisDataItem.getAggregates().getAggregateFunctions() != null) {
                // The Y name is recomputed for each field but comes out the same every time; the
                // function map needs at least one entry, since next() on an empty iterator throws
                // NoSuchElementException.
                Map.Entry<String, AggregateFunction> functionEntry = chartAxisDataItem.getAggregates().getAggregateFunctions().entrySet().iterator().next();
                fieldNameY = functionEntry.getValue().getFieldName();
            }

            if (!dataField.isHidden() &&
                    (dataField.getId().equals(chartAxisDataItem.getFieldIdX()) || dataField.getId().equals(fieldNameY))) {
                selectedFields.add(dataField);
            }
        }
        return selectedFields;
    }

    @Override
    public void setFilterValues(HashMap<String, SValue> filterValues, String filterName) {
        if (chartAxisDataItems != null && !chartAxisDataItems.isEmpty()) {
            for (ChartAxisDataItem item : chartAxisDataItems) {
                item.getServerSearchOptions().setSearchFilterValues(filterValues, filterName);
            }
        }
    }

    @Override
    public HashMap<String, SValue> getFilterValues(String filterName) {
        // Merges every series' values into one new map; when two series share a key, the later
        // series in the list wins.
        HashMap<String, SValue> filterValues = new HashMap<>();
        if (chartAxisDataItems != null && !chartAxisDataItems.isEmpty()) {
            for (ChartAxisDataItem item : chartAxisDataItems) {
                ServerSearchConditions searchOptions = item.getServerSearchOptions();
                if (searchOptions != null && searchOptions.getSearchFilterValues(filterName) != null) {
                    filterValues.putAll(searchOptions.getSearchFilterValues(filterName));
                }
            }
        }
        return filterValues;
    }
    @Override
    public List<String> getFilterVariables() {
        // Concatenates every series' variables in list order and keeps duplicates.
        List<String> variables = new ArrayList<>();
        if (chartAxisDataItems != null && !chartAxisDataItems.isEmpty()) {
            for (ChartAxisDataItem item : chartAxisDataItems) {
                variables.addAll(item.getServerSearchOptions().getVariables());
            }
        }
        return variables;
    }

    @Override
    public boolean isFilterReady(String filterName) {
        // True only when the list is non-empty and every series has ready conditions; the loop
        // stops at the first series that is not ready. For example, with three series where the
        // second is not ready, the result is false; an empty list also gives false.
        boolean isReady = false;
        if (chartAxisDataItems != null && !chartAxisDataItems.isEmpty()) {
            for (ChartAxisDataItem item : chartAxisDataItems) {
                ServerSearchConditions search = item.getServerSearchOptions();
                if (search != null && search.isFilterReady(filterName)) {
                    isReady = true;
                } else {
                    isReady = false;
                    break;
                }
            }
        }
        return isReady;
    }

    @Override
    public void clearFilterValues() {
        if (chartAxisDataItems != null && !chartAxisDataItems.isEmpty()) {
            for (ChartAxisDataItem item : chartAxisDataItems) {
                ServerSearchConditions search = item.getServerSearchOptions();
                if (search != null) {
                    search.clearValues();
                }
            }
        }
    }

    public int getAxisColor() {
        return axisColor;
    }

    public int getGridBgColor() {
        return gridBgColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getLegendBgColor() {
        return legendBgColor;
    }

    public String getEmptyDataMessage() {
        return emptyDataMessage;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public String getRatesExpression() {
        return ratesExpression;
    }
    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Integer> getPieColorsMap() {
        return colorsMap;
    }
}
