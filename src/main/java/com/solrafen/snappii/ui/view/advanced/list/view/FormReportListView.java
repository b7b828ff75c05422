package com.solrafen.snappii.ui.view.advanced.list.view;

import java.io.File;

/**
 * The list of saved reports; a report opens in a viewer of its content type.
 */
public interface FormReportListView extends AdvancedControlView {
    /**
     * A null content type opens as PDF in SAdvancedListView.
     */
    void showReport(File file, String contentType);
}
