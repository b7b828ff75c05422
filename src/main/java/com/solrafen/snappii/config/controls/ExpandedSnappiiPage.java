package com.solrafen.snappii.config.controls;

import java.util.List;

/**
 * A page of a multi-tab container, known by its id.
 */
public class ExpandedSnappiiPage extends SnappiiPage {
    private final String pageId;

    public ExpandedSnappiiPage(String pageId, String title, List<Control> controls) {
        super(title, controls);
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }
}
