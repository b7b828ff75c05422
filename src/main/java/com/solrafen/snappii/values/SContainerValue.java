/*
 * Keeps an ordered list of container pages on top of the form value that a container already is.
 * Pages are appended with addPage and read back as the live list from getPages. Cloning copies the
 * form state and appends the same Page objects to the new value's own list.
 */
package com.solrafen.snappii.values;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a multi-tab container: one form value with the container's pages.
 */
public class SContainerValue extends SFormValue {

    /**
     * A page of the container, by its id.
     */
    public static class Page implements java.io.Serializable {
        /**
         * Final and set only in the constructor, so a Page never changes after creation and can be
         * shared between clones.
         */
        private final String pageId;

        public Page(String pageId) {
            this.pageId = pageId;
        }

        public String getPageId() {
            return pageId;
        }
    }

    private final List<Page> pages = new ArrayList<>();

    public SContainerValue(String controlId) {
        super(controlId);
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    public List<Page> getPages() {
        return pages;
    }

    protected final void copyTo(SContainerValue dest) {
        super.copyTo(dest);
        dest.pages.addAll(pages);
    }

    @Override
    public SContainerValue clone(String controlId) {
        SContainerValue clone = new SContainerValue(controlId);
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
