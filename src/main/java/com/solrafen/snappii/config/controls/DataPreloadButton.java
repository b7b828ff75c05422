/*
 * Describes a button that preloads a list of data sources, optionally with offline-mode icons, and
 * keeps a set of search conditions for each data source. parseFromJson fills the id list and
 * builds dsFilteredOptions from the "comboSearchFilter" entries; that map stays null when the key
 * is missing. Each filter method guards against that null map and then acts on every conditions
 * object in it: values are set or cleared on all of them, merged into one map, or must all be
 * ready.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPreloadButton extends SnappiiButton implements ServerFilteredControl{
    /**
     * Config key names and the one preload type value that is compared against.
     */
    private static String DATA_PRELOAD_TYPE = "dataPreloadType";
    private static String OFFLINE_MODE = "offline_mode";
    private static String OFFLINE_IMAGE = "offlineImageIcon";
    private static String ONLINE_IMAGE = "onlineImageIcon";
    private static String SEARCH_FILTERS = "comboSearchFilter";

    private List<Integer> dataSources = new ArrayList<Integer>();
    private boolean hasOfflineMode = false;
    private String offlineImagePath;
    private String onlineImagePath;
    /**
     * Keyed by data source id; stays null when the config has no "comboSearchFilter", and a
     * repeated id keeps only its last entry.
     */
    private Map<Integer, ServerSearchConditions> dsFilteredOptions;

    public DataPreloadButton(){

    }

    public DataPreloadButton(Control control, JsonObject jsonObject, Config controlsConfig) {
        super(control);
        parseFromJson(jsonObject, controlsConfig);
    }

    private void parseFromJson(JsonObject config, Config controlsConfig) {
        // Offline mode is on only when the preload type is exactly "offline_mode"; both icon keys
        // are then read with no presence check, so both must exist.
        if (config.has(DATA_PRELOAD_TYPE) && OFFLINE_MODE.equals(config.get(DATA_PRELOAD_TYPE).getAsString())) {
            hasOfflineMode = true;
            offlineImagePath = config.get(OFFLINE_IMAGE).getAsString();
            onlineImagePath = config.get(ONLINE_IMAGE).getAsString();
        }

        // "dataSources" is read with no presence check; each element must be an object with an int
        // "id". Order is kept and duplicate ids are kept.
        JsonArray data = config.getAsJsonArray("dataSources");
        for (JsonElement dataSource : data) {
            final JsonObject source = dataSource.getAsJsonObject();
            final int id = source.get("id").getAsInt();
            dataSources.add(id);
        }

        if (config.has(SEARCH_FILTERS)) {
            JsonArray arr = config.getAsJsonArray(SEARCH_FILTERS);
            dsFilteredOptions = new HashMap<>(arr.size());

            for (JsonElement jsonElement : arr) {
                int dsId = jsonElement.getAsJsonObject().get("dataSourceId").getAsInt();
                // Each data source starts with empty conditions, which are replaced only when its
                // "listSearchOptions" has "isEnabled" set to true.
                ServerSearchConditions conditions = new ServerSearchConditions();

                // An entry without listSearchOptions gives null here, and so empty conditions.
                JsonObject searchOptions = jsonElement.getAsJsonObject().getAsJsonObject("listSearchOptions");
                if (searchOptions != null) {
                    // The data source is looked up before the isEnabled check, so the lookup also
                    // happens for entries that turn out to be disabled.
                    DataSource ds = controlsConfig.getDataSourceById(dsId);
                    if (searchOptions.has("isEnabled") && searchOptions.get("isEnabled").getAsBoolean()) {
                        conditions = ParsingUtils.parseServerConditions(searchOptions, ds);
                    }

                }
                // Every entry is stored, even one with empty conditions, so it still counts in the
                // filter methods below.
                dsFilteredOptions.put(dsId, conditions);
            }
        }
    }

    public Map<Integer, ServerSearchConditions> getDsFilteredOptions() {
        return dsFilteredOptions;
    }

    public List<Integer> getDataSources() {
        return dataSources;
    }

    public boolean hasOfflineMode() {
        return hasOfflineMode;
    }

    public String getOfflineImagePath() {
        return offlineImagePath;
    }

    public String getOnlineImagePath() {
        return onlineImagePath;
    }

    @Override
    public void setFilterValues(HashMap<String, SValue> filterValues, String filterName) {
        if (dsFilteredOptions != null && !dsFilteredOptions.isEmpty()) {
            for (Map.Entry<Integer, ServerSearchConditions> entry : dsFilteredOptions.entrySet()) {
                ServerSearchConditions conditions = entry.getValue();
                conditions.setSearchFilterValues(filterValues, filterName);
            }
        }
    }

    @Override
    public HashMap<String, SValue> getFilterValues(String filterName) {
        // Merges all values into one new map; because HashMap iteration order is unspecified,
        // which value wins for a key shared by two data sources is not fixed.
        HashMap<String, SValue> filterValues = new HashMap<>();
        if (dsFilteredOptions != null && !dsFilteredOptions.isEmpty()) {
            for (Map.Entry<Integer, ServerSearchConditions> entry : dsFilteredOptions.entrySet()) {
                ServerSearchConditions conditions = entry.getValue();
                if (conditions != null && conditions.getSearchFilterValues(filterName) != null) {
                    filterValues.putAll(conditions.getSearchFilterValues(filterName));
                }
            }
        }
        return filterValues;
    }
    @Override
    public List<String> getFilterVariables() {
        // Concatenates the variables of every data source and keeps duplicates.
        List<String> variables = new ArrayList<>();

        if (dsFilteredOptions != null && !dsFilteredOptions.isEmpty()) {
            for (Map.Entry<Integer, ServerSearchConditions> entry : dsFilteredOptions.entrySet()) {
                variables.addAll(entry.getValue().getVariables());
            }
        }
        return variables;
    }

    @Override
    public boolean isFilterReady(String filterName) {
        // True only when the map is non-empty and every conditions object is non-null and ready;
        // the loop stops at the first one that fails. A null or empty map gives false.
        boolean isReady = false;
        if (dsFilteredOptions != null && !dsFilteredOptions.isEmpty()) {
            for (Map.Entry<Integer, ServerSearchConditions> entry : dsFilteredOptions.entrySet()) {
                ServerSearchConditions conditions = entry.getValue();
                if (conditions != null && conditions.isFilterReady(filterName)) {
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
        if (dsFilteredOptions != null && !dsFilteredOptions.isEmpty()) {
            for (Map.Entry<Integer, ServerSearchConditions> entry : dsFilteredOptions.entrySet()) {
                ServerSearchConditions filter = entry.getValue();
                if (filter != null) {
                    filter.clearValues();
                }
            }
        }
    }
}
