package com.solrafen.snappii.scanner;

/**
 * Hands out the encoder of scanned codes.
 */
public final class ScannerResultDecoder {

    private ScannerResultDecoder() {
    }

    /**
     * Each call returns a new encoder, so callers share nothing.
     */
    public static BarCodeDecoder encoder() {
        return new BarCodeDecoderImpl();
    }
}
