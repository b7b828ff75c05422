package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solrafen.snappii.asynctask.EncodeCodeHelper;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.values.SCodeValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Bar code or QR code input: the scanner's answer ("SCAN_RESULT", "SCAN_RESULT_FORMAT") is turned
 * into the picture of the code in the background; the view shows that picture and the code's text.
 */
public class SCodeInputView extends SDeviceInputView<SCodeValue> implements SCanBeCleared {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SCodeInputView(Context context) {
        super(context);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp in pixels.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void show(SCodeValue value) {
        // A value with no picture path hides the image but still draws its text.
        if (value == null || value.isEmpty() || StringUtils.isEmpty(value.getPath())) {
            hideImage();
        } else {
            showImage(value.getPath());
        }
        // Redraws so that onDraw shows the new code text.
        invalidate();
    }

    /**
     * The value comes later, once the code's picture is made; a scan with no text gives none.
     */
    @Override
    protected SCodeValue readResult(SBundle bundle) {
        // A cancelled scan, or one with no text, gives no value.
        if (bundle.getData() == null || bundle.getData().getStringExtra("SCAN_RESULT") == null) {
            return null;
        }
        // An empty value carrying the control id, for the encoder to fill from the scan's data.
        SCodeValue value = SCodeValue.createEmpty();
        value.setControlId(getControlId());
        EncodeCodeHelper.encodeFromAsync(getContext(), new AsyncHandler<SCodeValue>() {
            @Override
            public void onSuccess(SCodeValue result) {
                // An empty encoding result is dropped and leaves the current value as it is.
                if (!result.isEmpty()) {
                    onUserValue(result);
                }
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e);
            }
        }, value, bundle.getData(), 0, 0).execute();
        // Always null. The value comes through onUserValue once the picture is made.
        return null;
    }

    @Override
    public void clear() {
        // Clearing goes through the same path as a user's change, with an empty value.
        SCodeValue value = SCodeValue.createEmpty();
        value.setControlId(getControlId());
        onUserValue(value);
    }

    /** The code's text, under its picture. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getValue() != null && !getValue().isEmpty() && getValue().getTextValue() != null) {
            // Centred at the bottom. Subtracting descent raises the baseline so that letters with
            // descenders stay inside the view.
            canvas.drawText(getValue().getTextValue(), getWidth() / 2f, getHeight() - textPaint.descent(), textPaint);
        }
    }
}
