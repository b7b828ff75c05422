package com.solrafen.snappii.scanner;

/**
 * A scanned code: its text, whether it is a QR code, and the path of its picture.
 */
public interface BarCodeResult {
    boolean isQrCode();

    /**
     * The path the decoder wrote the code's picture to.
     */
    String getBitmapPath();

    String getCodeData();
}
