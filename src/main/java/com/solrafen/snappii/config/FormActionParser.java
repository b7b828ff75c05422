/*
 * Builds FormAction objects from JSON action descriptions and removes duplicates from lists of
 * them. getFromJsonObject gives each action a fresh guid, reads its type, then reads only the
 * fields that type uses. The private helpers turn absent fields into an empty string, false or -1
 * instead of failing.
 */
package com.solrafen.snappii.config;

import com.google.gson.JsonObject;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.Utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FormActionParser {

    public static FormAction getFromJsonObject(JsonObject jsonObject) {
        FormAction action = new FormAction();
        action.setGuid(Utils.guid());
        action.setActionType(getFieldOfJson(jsonObject, "actionType"));
        // A type with no case here, including the empty string from a missing field, keeps only
        // its guid and type, with every other field at its default.
        switch (action.getActionType()) {
            case FormAction.ACTION_TYPE_DATA_SOURCE:
            case FormAction.ACTION_TYPE_SECOND_DATA_SOURCE:
                // Each optional setting is read only when its enabling flag reads as 1; for
                // example useDataSources 1 with no dataSourceId stores -1, while useDataSources 0
                // leaves the id at 0.
                if (getBooleanFieldOfJson(jsonObject, "useDataSources")) {
                    action.setDataSourceId(getIntegerFieldOfJson(jsonObject, "dataSourceId"));
                }
                if (getBooleanFieldOfJson(jsonObject, "addToDatasource")) {
                    action.setMultipleAdding(getBooleanFieldOfJson(jsonObject, "multipleAdding"));
                }
                if (getBooleanFieldOfJson(jsonObject, "useCommandMode")) {
                    action.setCommand(getFieldOfJson(jsonObject, "command"));
                }
                String submissionType = getFieldOfJson(jsonObject, "submissionType");
                String fillFormFrom = getFieldOfJson(jsonObject, "fillFormFrom");
                String aggregateFunction = getFieldOfJson(jsonObject, "aggregateFunction");
                action.setSubmissionType(DataSourceEnums.SubmissionType.fromValue(submissionType));
                action.setFillFormFrom(DataSourceEnums.FillFormFrom.fromValue(fillFormFrom));
                action.setAggregateFunction(AggregateFunction.fromString(aggregateFunction));
                break;
            case FormAction.ACTION_TYPE_NETWORK_DRIVERS:
                // networkDrivers actions are stored as email actions, so no parsed action carries
                // the networkDrivers type.
                action.setActionType(FormAction.ACTION_TYPE_EMAIL);
                break;
            case FormAction.ACTION_TYPE_SERVER:
                action.setMethodType(getFieldOfJson(jsonObject, "methodType"));
                action.setResponseType(getFieldOfJson(jsonObject, "responseType"));
                action.setUrl(getFieldOfJson(jsonObject, "url"));
                action.setParametersFormat(parsePropertiesFormat(jsonObject));
                break;
        }
        return action;
    }

    /**
     * Any value other than the JSON format, including a missing field, maps to the name/value
     * pairs format.
     */
    private static String parsePropertiesFormat(JsonObject action) {
        String parametersFormat  = getFieldOfJson(action, "parametersFormat");
        if (FormAction.REQUEST_PARAMETER_TYPE_JSON.equals(parametersFormat)) {
            return FormAction.REQUEST_PARAMETER_TYPE_JSON;
        } else if (FormAction.REQUEST_PARAMETER_TYPE_DICTIONARY.equals(parametersFormat)) {
            //do nothing
        }
        return FormAction.REQUEST_PARAMETER_TYPE_DICTIONARY;
    }

    /**
     * Returns the empty string for an absent key, so callers, including the switch on actionType,
     * get no null from a missing field.
     */
    private static String getFieldOfJson(JsonObject object, String fieldName) {
        if (object.get(fieldName) != null) {
            return object.get(fieldName).getAsString();
        }
        return "";
    }

    /**
     * Only a non-boolean primitive whose integer value is 1 reads as true; JSON true, 0 or a
     * missing field all read as false.
     */
    private static boolean getBooleanFieldOfJson(JsonObject object, String fieldName) {
        if (object.get(fieldName) != null) {
            return !object.get(fieldName).getAsJsonPrimitive().isBoolean() && object.get(fieldName).getAsInt() == 1;
        }
        return false;
    }

    private static int getIntegerFieldOfJson(JsonObject object, String fieldName) {
        if (object.get(fieldName) != null) {
            return object.get(fieldName).getAsInt();
        }
        return -1;
    }

    /**
     * Removes later duplicates in place, keeping the first occurrence and the list order, and uses
     * FormAction equality; [A, B, A2] with A2 equal to A becomes [A, B]. The list's iterator must
     * support remove.
     */
    public static void removeDoubleAction(List<FormAction> actions) {
        Set<FormAction> set = new HashSet<>();

        Iterator<FormAction> it = actions.iterator();
        while (it.hasNext()) {
            FormAction action = it.next();
            if (set.contains(action)) {
                it.remove();
            } else {
                set.add(action);
            }
        }
    }
}
