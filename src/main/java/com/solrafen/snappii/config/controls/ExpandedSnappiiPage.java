/*
 * A SnappiiPage with an id, fixed once in the constructor, and an optional formula that decides
 * whether the page shows.
 */
package com.solrafen.snappii.config.controls;

import java.util.List;

/**
 * A page of a multi-tab container, known by its id.
 */
public class ExpandedSnappiiPage extends SnappiiPage {
    private final String pageId;
    /**
     * Null until setShowingFormula is called.
     */
    private Formula showingFormula;

    public ExpandedSnappiiPage(String pageId, String title, List<Control> controls) {
        super(title, controls);
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public Formula getShowingFormula() {
        return showingFormula;
    }

    public void setShowingFormula(Formula showingFormula) {
        this.showingFormula = showingFormula;
    }
}
