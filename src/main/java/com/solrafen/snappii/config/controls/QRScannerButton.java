/*
 * Holds four boolean settings of a QR scanner button, all false until their setters run; only
 * loadQRCodeList and notShowActions can be read back. The string constructor sets only the control
 * id.
 */
package com.solrafen.snappii.config.controls;

public class QRScannerButton extends SnappiiButton {
    private boolean loadQRCodeList;
    private boolean showScanButton;
    private boolean notShowActions;
    private boolean useFrontCamera;

    public QRScannerButton() {
    }

    public QRScannerButton(String controlId) {
        setControlId(controlId);
    }

    public boolean isLoadQRCodeList() {
        return loadQRCodeList;
    }

    public boolean isNotShowActions() {
        return notShowActions;
    }

    public void setLoadQRCodeList(boolean loadQRCodeList) {
        this.loadQRCodeList = loadQRCodeList;
    }

    public void setShowScanButton(boolean showScanButton) {
        this.showScanButton = showScanButton;
    }

    public void setNotShowActions(boolean notShowActions) {
        this.notShowActions = notShowActions;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
