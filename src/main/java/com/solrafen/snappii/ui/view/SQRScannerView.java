/*
 * Lists the QR codes the server holds for this app and device, when the scanner button is set to
 * load them, and opens a tapped code's detail form.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.transferobjects.QRCode;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SScannerDetailValue;
import com.solrafen.snappii.values.SValue;

/**
 * The QR codes of the app (when the scanner button loads them); a code opens its detail
 * ("scanner-detail").
 */
public class SQRScannerView extends SListScreenView<SValue, QRCode> {
    private final QRScannerButton control;
    private final NewSnappiiRequestor requestor;

    public SQRScannerView(Context context, QRScannerButton control, NewSnappiiRequestor requestor) {
        super(context, control.getControlId());
        this.control = control;
        this.requestor = requestor;
    }

    @Override
    protected void load(SValue value) {
        String empty = Utils.getLocalString("noQRCodes", "No QR codes");
        if (!control.isLoadQRCodeList()) {
            // With loading off, the list shows only its empty text and no request is made.
            showItems(null, empty);
            return;
        }
        // Codes are fetched by app id and device id; the handler shows them, or the empty text, or
        // the error text.
        requestor.getQRCodes(SnappiiApplication.getConfig().getAppDbId(), Utils.getDeviceId(),
                listHandler(empty, Utils.getLocalString("loadingError", "Could not load")));
    }

    @Override
    protected String getTitle(QRCode item) {
        return item.getTag();
    }

    @Override
    protected String getSubtitle(QRCode item) {
        return item.getContent();
    }

    @Override
    protected void onItemClick(QRCode item) {
        // Each row's content becomes the detail's content; the title and subtitle above only
        // display tag and content.
        SScannerDetailValue detail = new SScannerDetailValue();
        detail.setControlId("scanner-detail");
        detail.setContent(item.getContent());
        // The detail takes the button's setting for hiding actions.
        detail.setNotShowActions(control.isNotShowActions());
        openForm(getControlId(), detail);
    }
}
