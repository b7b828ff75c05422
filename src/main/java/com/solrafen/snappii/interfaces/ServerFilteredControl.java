package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;

/**
 * A control whose select is filtered by values of the form's inputs.
 */
public interface ServerFilteredControl {
    void setFilterValues(HashMap<String, SValue> filterValues, String filterName);

    HashMap<String, SValue> getFilterValues(String filterName);

    List<String> getFilterVariables();

    boolean isFilterReady(String filterName);

    void clearFilterValues();
}
