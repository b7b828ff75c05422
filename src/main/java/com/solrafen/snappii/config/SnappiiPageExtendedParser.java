package com.solrafen.snappii.config;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.parsers.ControlParser;

import java.util.List;

/**
 * Makes the pages of a multi-tab container, which are known by their "pageId".
 */
public class SnappiiPageExtendedParser {

    public SnappiiPage parse(JsonObject page, List<Control> controls) {
        String title = page.has("title") ? page.get("title").getAsString() : "";
        ExpandedSnappiiPage expandedPage = new ExpandedSnappiiPage(page.get("pageId").getAsString(), title, controls);
        // a page is shown by a formula the way a control is
        expandedPage.setShowingFormula(ControlParser.parseShowHideFormula(page));
        return expandedPage;
    }
}
