/*
 * Builds a choice list input from its JSON: the selection type, a fixed list of choices and, for a
 * data source, the id and field the choices come from. By default it makes a single selection from
 * the given list. placeHolder is never read from the JSON.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice from a list: the items are given in "choices" or read from a field of a data source
 * ("choiceListSource": "dataSource", with "dataSourceId" and "dataSourceFieldId").
 */
public class MultipleChoiceList extends FormInput {

    public enum ChoiceListSource {
        LIST, DATA_SOURCE
    }

    public enum SelectionType {
        SINGLE, MULTIPLE
    }

    private String placeHolder;
    private ChoiceListSource choiceListSource = ChoiceListSource.LIST;
    private SelectionType selectionType = SelectionType.SINGLE;
    private List<String> choices = new ArrayList<>();
    private ChoiceFromDBOptions dbOptions;

    public MultipleChoiceList(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        // Only the exact string "multiple" switches the input to MULTIPLE; any other value, or a
        // missing key, keeps SINGLE.
        if (json.has("selectionType") && "multiple".equals(json.get("selectionType").getAsString())) {
            selectionType = SelectionType.MULTIPLE;
        }
        if (json.has("choices")) {
            // Choices keep the order of the JSON array, and duplicates are kept as well.
            for (JsonElement choice : json.getAsJsonArray("choices")) {
                choices.add(choice.getAsString());
            }
        }
        if (json.has("choiceListSource") && "dataSource".equals(json.get("choiceListSource").getAsString())) {
            choiceListSource = ChoiceListSource.DATA_SOURCE;
            // Angle brackets are stripped from the field id, so "<name>" becomes "name". Both
            // "dataSourceId" and "dataSourceFieldId" must be present here; a missing key makes get
            // return null, and the call then throws a NullPointerException.
            dbOptions = new ChoiceFromDBOptions(json.get("dataSourceId").getAsInt(),
                    json.get("dataSourceFieldId").getAsString().replace("<", "").replace(">", ""));
        }
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public ChoiceListSource getChoiceListSource() {
        return choiceListSource;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    public List<String> getChoices() {
        return choices;
    }

    public ChoiceFromDBOptions getDbOptions() {
        return dbOptions;
    }
}
