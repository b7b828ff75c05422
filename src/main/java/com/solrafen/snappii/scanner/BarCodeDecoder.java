package com.solrafen.snappii.scanner;

import android.os.Bundle;

import java.io.IOException;

/**
 * Turns a scanner's answer ("SCAN_RESULT", "SCAN_RESULT_FORMAT") into the picture of its code,
 * written to the given path.
 */
public interface BarCodeDecoder {
    /**
     * Width and height are in pixels; path names the picture's file.
     */
    BarCodeResult encode(Bundle data, int widthPixels, int heightPixels, String path) throws IOException;
}
