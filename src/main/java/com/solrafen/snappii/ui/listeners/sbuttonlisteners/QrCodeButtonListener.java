/*
 * Builds an ImageView and fills it either by loading the configured image URL with Glide or by
 * encoding the configured content as a square QR bitmap, then shows it in an OK-only dialog.
 * encode is public and static, so it works on its own. When it throws, the error is logged and no
 * dialog appears.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrafen.snappii.config.controls.QRCodeButton;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Shows the button's QR code in a dialog: the image at its URL when one is set, otherwise a code
 * drawn from its content.
 */
public class QrCodeButtonListener implements Executor {
    /**
     * Width and height in pixels of the encoded bitmap; the pixel array holds SIZE * SIZE =
     * 262,144 ints.
     */
    private static final int SIZE = 512;

    private final Context context;
    private final QRCodeButton button;

    public QrCodeButtonListener(Context context, QRCodeButton button) {
        this.context = context;
        this.button = button;
    }

    @Override
    public void execute() {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        if (StringUtils.isNotBlank(button.getQrCodeImageUrl())) {
            Glide.with(context).load(button.getQrCodeImageUrl()).into(imageView);
        } else {
            try {
                // Null content becomes an empty string before encoding; ZXing rejects empty
                // contents with IllegalArgumentException, which is caught along with
                // WriterException.
                imageView.setImageBitmap(encode(StringUtils.defaultString(button.getQrCodeContent())));
            } catch (WriterException | IllegalArgumentException e) {
                Timber.e(e);
                return;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(button.getTitle())
                .setView(imageView)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), null)
                .show();
    }

    public static Bitmap encode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // BitMatrix is indexed (x, y) while the array is row-major, so pixel (x, y) goes
                // to index y * SIZE + x, e.g. x = 3, y = 2 lands at 1027. Set bits are black, the
                // rest white.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }
}
