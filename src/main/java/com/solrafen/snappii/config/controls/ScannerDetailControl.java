/*
 * Exposes QR code content and a front-camera flag through getters; the string constructor sets
 * only the control id.
 */
package com.solrafen.snappii.config.controls;

public class ScannerDetailControl extends SnappiiButton {
    private String qrCodeContent;
    private boolean useFrontCamera;

    public ScannerDetailControl() {
    }

    public ScannerDetailControl(String controlId) {
        setControlId(controlId);
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }
}
