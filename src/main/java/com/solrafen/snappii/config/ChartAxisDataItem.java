package com.solrafen.snappii.config;

import com.google.gson.JsonObject;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of a chart: a data source, the field on the x axis ("fieldIdX", also the grouping)
 * and the value on the y axis, a field ("fieldIdY") or an aggregate of it ("aggregateFunction").
 */
public class ChartAxisDataItem {
    private int dataSourceId;
    private String fieldIdX;
    private String fieldIdY;
    private SelectDataQuery.Aggregates aggregates;
    private ServerSearchConditions serverSearchOptions = new ServerSearchConditions();

    public static List<ChartAxisDataItem> parseChartAxisData(List<JsonObject> items, Config config) {
        List<ChartAxisDataItem> result = new ArrayList<>();
        for (JsonObject json : items) {
            ChartAxisDataItem item = new ChartAxisDataItem();
            item.dataSourceId = json.get("dataSourceId").getAsInt();
            item.fieldIdX = json.get("fieldIdX").getAsString().replace("<", "").replace(">", "");
            item.fieldIdY = json.get("fieldIdY").getAsString().replace("<", "").replace(">", "");
            if (json.has("aggregateFunction")) {
                item.aggregates = new SelectDataQuery.Aggregates();
                item.aggregates.getAggregateFunctions().put(item.fieldIdY, AggregateFunction.fromString(json.get("aggregateFunction").getAsString()));
            }
            if (json.has("listSearchOptions")) {
                item.serverSearchOptions = ParsingUtils.parseServerConditions(json.get("listSearchOptions"), config.getDataSourceById(item.dataSourceId));
            }
            result.add(item);
        }
        return result;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getFieldIdX() {
        return fieldIdX;
    }

    public String getFieldIdY() {
        return fieldIdY;
    }

    public SelectDataQuery.Aggregates getAggregates() {
        return aggregates;
    }

    /**
     * The series is grouped by its x field when it aggregates.
     */
    public String getGroupByClause() {
        return aggregates == null ? null : fieldIdX;
    }

    public ServerSearchConditions getServerSearchOptions() {
        return serverSearchOptions;
    }
}
