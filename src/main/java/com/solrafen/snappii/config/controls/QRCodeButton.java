/*
 * Keeps a QR code's content and an image URL for it, each set and read through plain accessors;
 * the copy constructor passes another button to SnappiiButton.
 */
package com.solrafen.snappii.config.controls;

public class QRCodeButton extends SnappiiButton {
    private String qrCodeContent;
    private String qrCodeImageUrl;

    public QRCodeButton() {
    }

    public QRCodeButton(SnappiiButton button) {
        super(button);
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public void setQrCodeImageUrl(String qrCodeImageUrl) {
        this.qrCodeImageUrl = qrCodeImageUrl;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public String getQrCodeImageUrl() {
        return qrCodeImageUrl;
    }
}
