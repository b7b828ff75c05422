/*
 * Defines a calculated field whose value is an aggregate over a data source. The superclass
 * constructor handles the shared config first, then parseJSON reads the formula, the data source
 * id, the field id, and the sort and search options. getSelectQuery turns these into a
 * SelectDataQuery. getDsFieldType and getFieldType work out the value's type from the aggregate
 * function and from the affected field in the app config. The filter methods all go to one
 * ServerSearchConditions object, which parsing may replace.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DSCalculatedField extends CalculatedField implements ServerFilteredControl {
    private int dataSourceId;
    /**
     * These fields are transient, so Java serialization and Gson's default settings skip them;
     * dataSourceId is not transient and is kept.
     */
    private transient AggregateFunction aggregateFunction;
    private transient ServerSearchConditions serverSearchOptions = new ServerSearchConditions();
    private transient ParsingUtils.ServerSortConditions serverSortOptions = new ParsingUtils.ServerSortConditions();

    public DSCalculatedField() {
    }

    public DSCalculatedField(SnappiiButton button, JsonObject config, Config controlsConfig) {
        super(button, config, controlsConfig);
        // Runs after CalculatedField has parsed the same config, so the settings made here, such
        // as the DATASOURCE type, override anything it set.
        parseJSON(config, controlsConfig);
    }

    private void parseJSON(JsonObject config, Config controlsConfig) {
        if (config.get("formula") != null) {
            aggregateFunction = AggregateFunction.fromString(config.get("formula").getAsString());
        } else {
            // Without a formula the field gets AggregateFunction.none(), so getDsFieldType and
            // getFieldType always have a function to read once this constructor has run.
            aggregateFunction = AggregateFunction.none();
        }

        if (config.get("dataSourceId") != null) {
            dataSourceId = config.get("dataSourceId").getAsInt();
        }

        if (config.get("fieldId") != null) {
            setFieldId(FieldId.parseFromJson(config, "fieldId"));
        }
        // The type is forced to DATASOURCE whatever the config says.
        setTypeCalculatedField(DataType.DATASOURCE);

        // Sorting
        serverSortOptions = ParsingUtils.parseServerSortConditions(config.get("listSortOptions"));
        // Filters
        JsonElement obj = config.get("listSearchOptions");
        // dataSourceId must already be parsed, as it is above, because both parseSearchOptions and
        // the request-param parsing look up the data source by that id. requestParams is set on
        // whichever conditions object is current, the default one or the parsed one.
        if (obj != null) {
            parseSearchOptions(obj, controlsConfig);
            serverSearchOptions.requestParams = ParsingUtils.parseRequestParams(obj.getAsJsonObject(), controlsConfig.getDataSourceById(getDataSourceId()));
        }
    }

    @Override
    public void setFilterValues(HashMap<String, SValue> filterValues, String filterName) {
        serverSearchOptions.setSearchFilterValues(filterValues, filterName);
    }

    @Override
    public HashMap<String, SValue> getFilterValues(String filterName) {
        return serverSearchOptions.getSearchFilterValues(filterName);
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
     * Replaces the default conditions only when "isEnabled" is present and true; otherwise the
     * empty defaults stay.
     */
    private void parseSearchOptions(JsonElement jsonElement, Config controlsConfig) {
        JsonObject config = jsonElement.getAsJsonObject();
        if (config.get("isEnabled") != null && config.get("isEnabled").getAsBoolean()) {
            serverSearchOptions = ParsingUtils.parseServerConditions(jsonElement, controlsConfig.getDataSourceById(getDataSourceId()));
        }
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    /**
     * Unlike the chart query, no page size or select fields are set here, and the caller's filter
     * name goes on to assignToQuery.
     */
    public SelectDataQuery getSelectQuery(String filterName) {
        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setAggregateFunction(getAggregateFunction());
        selectDataQuery.setDataSourceId(getDataSourceId());
        selectDataQuery.setSortOptions(serverSortOptions.serverSortOptions);
        getServerFilter().assignToQuery(filterName, selectDataQuery);

        return selectDataQuery;
    }

    /**
     * With no affected field, the type depends only on the function: CUSTOM gives "text", FIRST or
     * LAST gives "datasourceitem", and any other type gives "numeric". With a field, it returns
     * that field's type from the app config, or "" when the data source or the field cannot be
     * found.
     */
    public String getDsFieldType() {
        String affectedField = aggregateFunction.getAffectedField();
        if (StringUtils.isEmpty(affectedField)) {
            DataSourceEnums.AggregateFunctionType type = aggregateFunction.getFunctionType();
            if (type == DataSourceEnums.AggregateFunctionType.CUSTOM) {
                return "text";
            } else if (type == DataSourceEnums.AggregateFunctionType.FIRST || type == DataSourceEnums.AggregateFunctionType.LAST) {
                return "datasourceitem";
            }

            return "numeric";
        }

        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(getDataSourceId());
        if (dataSource == null) {
            return "";
        }

        DataField dataField = dataSource.getFieldById(affectedField);
        if (dataField == null) {
            return "";
        }
        return dataField.getFieldType();
    }

    @Override
    public DataType getFieldType() {
        // count always has number type
        if (aggregateFunction.getFunctionType() == DataSourceEnums.AggregateFunctionType.COUNT) {
            return DataType.NUMBER;
        }
        String type = getDsFieldType();

        // Any string not listed falls back to TEXT, including "" and "datasourceitem". For
        // example, FIRST with no affected field gives "datasourceitem" and so TEXT, while SUM over
        // a "date" field gives DATE.
        switch (type) {
            case "date":
                return DataType.DATE;
            case "time":
                return DataType.TIME;
            case "fulltime":
                return DataType.FULL_TIME;
            case "datetime":
                return DataType.DATETIME;
            case "numeric":
                return DataType.NUMBER;
            case "boolean":
                return DataType.BOOLEAN;
            default:
                return DataType.TEXT;
        }
    }

    @Override
    public String getPaymentFieldType() {
        // Returns a fixed marker string, not a type derived from the config.
        return "_dontuse_";
    }

    public ServerSearchConditions getServerFilter() {
        return serverSearchOptions;
    }
}
