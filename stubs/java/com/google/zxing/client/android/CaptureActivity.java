/*
 * Unlike the scanner app's CaptureActivity, which keeps decoding frames from a live camera
 * preview, this stub asks the camera app for one picture and decodes only the small thumbnail
 * bitmap returned in the "data" extra, once; a failed read finishes with RESULT_CANCELED and no
 * retry.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the scanner app's capture screen: takes a picture with the camera app and decodes
 * the code in it with the zxing core library. Answers like the scanner app: RESULT_OK with
 * "SCAN_RESULT" and "SCAN_RESULT_FORMAT", or RESULT_CANCELED when nothing was read. Reads the
 * "SCAN_FORMATS" extra (comma-separated format names).
 */
public class CaptureActivity extends Activity {
    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        Result result = picture != null ? decode(picture) : null;
        if (result != null) {
            Intent answer = new Intent(getIntent().getAction());
            answer.putExtra("SCAN_RESULT", result.getText());
            answer.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
            setResult(RESULT_OK, answer);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Result decode(Bitmap picture) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        String formats = getIntent().getStringExtra("SCAN_FORMATS");
        if (!TextUtils.isEmpty(formats)) {
            List<BarcodeFormat> possible = new ArrayList<>();
            for (String format : formats.split(",")) {
                possible.add(BarcodeFormat.valueOf(format.trim()));
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        try {
            return new MultiFormatReader().decode(bitmap, hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
