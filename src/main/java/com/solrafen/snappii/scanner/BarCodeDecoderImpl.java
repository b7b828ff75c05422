/*
 * Turns a scan result into a result object plus a PNG image of the code. The Bundle overload reads
 * the scanned text and format name, and the String overload marks QR codes and passes the work to
 * a one-shot Encoder. The Encoder renders a black-and-white matrix with ZXing and writes it to the
 * given path. That path is stored on the result, or stays null when nothing could be drawn, and
 * writer errors reach callers as IOException.
 */
package com.solrafen.snappii.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

class BarCodeDecoderImpl implements BarCodeDecoder {

    /**
     * A null bundle yields null rather than an empty result; otherwise the SCAN_RESULT text and
     * the SCAN_RESULT_FORMAT name feed the String overload.
     */
    @Override
    public BarCodeResult encode(Bundle data, int widthPixels, int heightPixels, String path) throws IOException {
        BarCodeResult result = null;
        if (data != null) {
            String resultString = data.getString("SCAN_RESULT");
            result = encode(data.getString("SCAN_RESULT_FORMAT"), resultString, widthPixels, heightPixels, path);
        }
        return result;
    }

    public BarCodeResult encode(String format, String data,
                                int widthPixels, int heightPixels, String path) throws IOException {
        // The name is compared as a string here, so a null format simply counts as not a QR code
        // at this step.
        boolean isQrCode = BarcodeFormat.QR_CODE.toString().equals(format);
        BarCodeResultImpl result = new BarCodeResultImpl(isQrCode, data);
        Encoder encoder = new Encoder(BarcodeFormat.valueOf(format), data, widthPixels, heightPixels);
        try {
            result.setBitmapPath(encoder.encode(path));
        } catch (WriterException e) {
            // Callers only have to handle IOException, and the writer failure's message is kept.
            throw new IOException(e.getMessage(), e.getCause());
        }
        return result;
    }

    private static class Encoder {
        private static final String TAG = Encoder.class.getSimpleName();
        private final BarcodeFormat format;
        private final String data;
        private final int width;
        private final int height;

        Encoder(BarcodeFormat format, String data, int width, int height) {
            this.format = format;
            this.data = data;
            this.width = width;
            this.height = height;
        }

        /**
         * Returns the written path, or null without creating a file when data is null or the
         * writer rejects the format.
         */
        String encode(String path) throws WriterException, FileNotFoundException {
            if (data == null) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 lets text beyond ASCII be encoded by formats that accept a character set.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix result;
            try {
                result = new MultiFormatWriter().encode(data, format, width, height, hints);
            } catch (IllegalArgumentException iae) {
                // Unsupported format
                return null;
            }
            // These locals shadow the fields because the returned matrix may differ in size from
            // the one requested, and the bitmap must follow the matrix.
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row: in a 200-wide matrix, point (5, 2) lands at index
                // 2 * 200 + 5 = 405, matching the stride passed to setPixels.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                bitmap.recycle();
            } finally {
                // Closing runs even if writing failed; a close error is only logged, so the path
                // is still returned.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) { 
                    Log.e(TAG, e.getMessage());
                }
            }
            return path;
        }
    }

    private static class BarCodeResultImpl implements BarCodeResult {
        private final boolean isQrCode;
        /**
         * Null until the encoder reports a path, and it stays null when encoding produced no
         * image.
         */
        private String bitmapPath = null;
        private final String codeData;

        BarCodeResultImpl(boolean isQrCode, String codeData) {
            this.isQrCode = isQrCode;
            this.codeData = codeData;
        }

        @Override
        public boolean isQrCode() {
            return isQrCode;
        }

        @Override
        public String getBitmapPath() {
            return bitmapPath;
        }

        void setBitmapPath(String path) {
            this.bitmapPath = path;
        }

        @Override
        public String getCodeData() {
            return codeData;
        }
    }
}
