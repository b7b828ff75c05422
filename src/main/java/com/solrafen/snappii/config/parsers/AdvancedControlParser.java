/*
 * Turns a list button of the app definition into a typed list control and registers it in the
 * config. parse picks the concrete control by type name, then reads the data source, the sharing
 * settings and the list settings that all list types share. It then registers three companions
 * that are built only when first looked up, under ids made from the control's id: the detail view
 * ("-detail"), the add form ("-add") and the edit form ("-edit"). The control goes into the
 * config's control map, and the button gets a fresh guid and becomes a wrapper that holds the
 * control. Field references written as "<id>" have their angle brackets removed before they are
 * stored.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TableSelectionDataMapping;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDetailWrapper;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.Utils;

/**
 * Lists of records ("dataSourceId"), shown full screen behind their button. A record opens in a
 * detail view ("detailView": {"title", "controls"}); records are added and edited in forms made
 * from the data source's fields.
 */
public class AdvancedControlParser {

    /**
     * The order matters: id is read from the control before the button's own id is replaced by a
     * guid, so the control map and the companion ids use the control's id, not the guid. Any other
     * type name, null included, gives a plain AdvancedControl. Example: if the control's id is
     * "orders", it is registered as "orders" with "orders-detail", "orders-add" and "orders-edit",
     * and the returned button holds it under a new guid.
     */
    public static SnappiiButton parse(String type, JsonObject json, SnappiiButton button, Gson gson, Config config) {
        AdvancedControl control;
        if ("AdvancedGalleryButton".equals(type)) {
            AdvancedGalleryControl gallery = new AdvancedGalleryControl(button);
            if (json.has("galleryMode")) {
                gallery.setGalleryMode(json.get("galleryMode").getAsInt());
            }
            control = gallery;
        } else if ("TableSelectionInput".equals(type)) {
            TableSelectionControl selection = new TableSelectionControl(button);
            if (json.has("fields")) {
                for (JsonElement field : json.getAsJsonArray("fields")) {
                    // Each entry is a field reference such as "<price>"; it is stored as "price"
                    // on both sides of the mapping.
                    String fieldId = field.getAsString().replace("<", "").replace(">", "");
                    selection.getFields().add(new TableSelectionDataMapping(fieldId, fieldId));
                }
            }
            if (json.has("submitDataSourceId")) {
                selection.setSubmitDataSourceId(json.get("submitDataSourceId").getAsInt());
            }
            // A missing key, or any value other than "multiple" in any letter case, leaves the
            // control's default selection mode.
            if (json.has("selectionMode") && "multiple".equalsIgnoreCase(json.get("selectionMode").getAsString())) {
                selection.setSelectionMode(TableSelectionControl.SelectionMode.MULTIPLE);
            }
            // Only the number 1 turns these on; 0, 2 or a missing key give false.
            selection.setSelectAllOnLoad(json.has("selectAllOnLoad") && json.get("selectAllOnLoad").getAsInt() == 1);
            selection.setDisablePaging(json.has("disablePaging") && json.get("disablePaging").getAsInt() == 1);
            control = selection;
        } else if ("CalendarButton".equals(type)) {
            control = parseCalendar(json, button);
        } else if ("AdvancedMapButton".equals(type)) {
            control = parseMap(json, button, gson, config);
        } else {
            control = new AdvancedControl(button);
        }
        // Without the key, the data source id is left as the control already had it.
        if (json.has("dataSourceId")) {
            control.setDataSourceId(json.get("dataSourceId").getAsInt());
        }
        readSharing(json, control);
        readListSettings(json, control);
        String id = control.getControlId();
        // Every list type opens full screen, whatever its type name.
        control.setControlType(ControlType.FULL_SCREEN);
        control.setDetailViewControlId(id + "-detail");
        // Without "detailView", the detail id is still set and the detail wrapper still
        // registered; only the title and controls are left unset.
        if (json.has("detailView")) {
            JsonObject detailView = json.getAsJsonObject("detailView");
            if (detailView.has("title")) {
                control.setDetailViewTitle(detailView.get("title").getAsString());
            }
            control.setDetailViewControls(PagesParser.parseControls(detailView, gson, config));
        }
        // The companions are registered as factories and not built here. Each one holds the
        // control itself, so when it is built it sees the data source and settings read above.
        // Calling parse twice for the same control id registers the same three keys again.
        config.addDynamicControl(control.getDetailViewControlId(), new AdvancedControlDetailWrapper(control));
        config.addDynamicControl(id + "-add", new AdvancedControlDefaultForm(control, DataSourceEnums.SubmissionType.ADD, id + "-add"));
        config.addDynamicControl(id + "-edit", new AdvancedControlDefaultForm(control, DataSourceEnums.SubmissionType.UPDATE, id + "-edit"));

        // The control is mapped under its own id, and the button then takes a new guid, so the
        // wrapper and the control it holds keep different ids.
        config.addControlToControlMap(control);
        button.setControlId(Utils.guid());
        button.setControl(control);
        return button;
    }

    /**
     * A calendar's event fields ("eventTitleFieldId", "eventDescFieldId", "eventStartFieldId",
     * "eventEndFieldId", as "<id>") and the time it opens on ("selectedTime", milliseconds).
     */
    private static CalendarButton parseCalendar(JsonObject json, SnappiiButton button) {
        CalendarButton calendar = new CalendarButton(button);
        if (json.has("eventTitleFieldId")) calendar.setEventTitleFieldId(fieldId(json, "eventTitleFieldId"));
        if (json.has("eventDescFieldId")) calendar.setEventDescFieldId(fieldId(json, "eventDescFieldId"));
        if (json.has("eventStartFieldId")) calendar.setEventStartFieldId(fieldId(json, "eventStartFieldId"));
        if (json.has("eventEndFieldId")) calendar.setEventEndFieldId(fieldId(json, "eventEndFieldId"));
        if (json.has("selectedTime")) calendar.setSelectedTime(json.get("selectedTime").getAsLong());
        return calendar;
    }

    /**
     * A map's fields ("locationFieldId", "pinIconField" as "<id>"), "pinIcon", "emptyDataMessage",
     * "listRepresentationControlId", the bubble's "annotationControls", and its buttons
     * ("searchable", "showAdvancedSearchButton", "showSimpleSearch", "showRefreshButton",
     * "showShareButton", "userHasAddPermission": 0/1).
     */
    private static AdvancedMapControl parseMap(JsonObject json, SnappiiButton button, Gson gson, Config config) {
        AdvancedMapControl map = new AdvancedMapControl(button);
        if (json.has("locationFieldId")) map.setLocationFieldId(fieldId(json, "locationFieldId"));
        if (json.has("pinIconField")) map.setPinIconField(fieldId(json, "pinIconField"));
        if (json.has("pinIcon")) map.setPinIcon(json.get("pinIcon").getAsString());
        if (json.has("emptyDataMessage")) map.setEmptyDataMessage(json.get("emptyDataMessage").getAsString());
        if (json.has("listRepresentationControlId")) map.setListRepresentationControlId(json.get("listRepresentationControlId").getAsString());
        if (json.has("annotationControls")) {
            // PagesParser.parseControls reads a "controls" key, as the detail view shows, so the
            // bare array is wrapped as {"controls": [...]} to reuse it.
            JsonObject annotation = new JsonObject();
            annotation.add("controls", json.get("annotationControls"));
            map.setAnnotationControls(PagesParser.parseControls(annotation, gson, config));
        }
        // Each of these buttons is off unless its key holds the number 1.
        map.setSearchable(flag(json, "searchable"));
        map.setShowAdvancedSearchButton(flag(json, "showAdvancedSearchButton"));
        map.setShowSimpleSearch(flag(json, "showSimpleSearch"));
        map.setShowRefreshButton(flag(json, "showRefreshButton"));
        map.setShowShareButton(flag(json, "showShareButton"));
        // Add permission defaults to true: a missing key allows adding, while any present value
        // other than 1 denies it. Example: absent gives true, 0 gives false and 1 gives true.
        map.setUserHasAddPermission(!json.has("userHasAddPermission") || flag(json, "userHasAddPermission"));
        return map;
    }

    /**
     * True only for the number 1; a missing key gives false.
     */
    private static boolean flag(JsonObject json, String key) {
        return json.has(key) && json.get(key).getAsInt() == 1;
    }

    /**
     * Removes every '<' and '>' anywhere in the value, so "<lat>" gives "lat". It expects the key
     * to exist, so each caller checks has first.
     */
    private static String fieldId(JsonObject json, String key) {
        return json.get(key).getAsString().replace("<", "").replace(">", "");
    }

    /**
     * Who may change the records ("userHasUpdatePermission", "userHasDeletePermission",
     * "allowChangeToOwner": 0/1) and their order ("sortOptions": {fieldId: "ASC"|"DESC"}).
     */
    private static void readListSettings(JsonObject json, AdvancedControl control) {
        // Each setting changes only when its key exists, so an absent key keeps the control's
        // current value.
        if (json.has("userHasUpdatePermission")) control.setUserHasUpdatePermission(json.get("userHasUpdatePermission").getAsInt() == 1);
        if (json.has("userHasDeletePermission")) control.setUserHasDeletePermission(json.get("userHasDeletePermission").getAsInt() == 1);
        if (json.has("allowChangeToOwner")) control.setAllowChangeToOwner(json.get("allowChangeToOwner").getAsInt() == 1);
        if (json.has("sortOptions")) {
            // Each field id and its direction go into the control's sort map as written; the
            // direction is not checked against ASC or DESC.
            for (java.util.Map.Entry<String, JsonElement> option : json.getAsJsonObject("sortOptions").entrySet()) {
                control.getSortOptions().put(option.getKey(), option.getValue().getAsString());
            }
        }
    }

    /**
     * The sharing settings: "emailAddress", "emailFormat", "emailFormatForSharingFromApp",
     * "includeUserInfoToShare", "pdfReportTemplateId", "sharingBinding" (JSON), "subject", "message",
     * "emailSuccessMessage", "shareOptions" (["email", "pdf"]).
     */
    private static void readSharing(JsonObject json, AdvancedControl control) {
        if (json.has("emailAddress")) control.setEmailAddress(json.get("emailAddress").getAsString());
        if (json.has("emailFormat")) control.setEmailFormat(json.get("emailFormat").getAsInt());
        if (json.has("emailFormatForSharingFromApp")) control.setEmailFormatForSharingFromApp(json.get("emailFormatForSharingFromApp").getAsInt());
        // Read as a JSON boolean (true/false), unlike the 0/1 flags read elsewhere in this parser.
        if (json.has("includeUserInfoToShare")) control.setIncludeUserInfoToShare(json.get("includeUserInfoToShare").getAsBoolean());
        if (json.has("pdfReportTemplateId")) control.setPdfReportTemplateId(json.get("pdfReportTemplateId").getAsString());
        // Kept as raw JSON text through toString and not parsed here.
        if (json.has("sharingBinding")) control.setSharingBinding(json.get("sharingBinding").toString());
        if (json.has("subject")) control.setSubject(json.get("subject").getAsString());
        if (json.has("message")) control.setMessage(json.get("message").getAsString());
        if (json.has("emailSuccessMessage")) control.setEmailSuccessMessage(json.get("emailSuccessMessage").getAsString());
        if (json.has("shareOptions")) {
            // Appended to the control's existing share options with no check on the values.
            for (JsonElement option : json.getAsJsonArray("shareOptions")) {
                control.getShareOptions().add(option.getAsString());
            }
        }
    }
}
