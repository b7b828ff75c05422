/*
 * Shows a code's text and a QR image drawn from that text, then asks the requestor about the code
 * as a coupon and shows the answer. setValue fills the text and image, hides the coupon line and
 * button, and starts a coupon lookup unless the content is empty or actions are hidden; redeem
 * sends a scan request for the held value's content. Both requests report to the same kind of
 * handler: a success parses the JSON answer into a status line and, while the coupon is not
 * redeemed, the redeem button; an error hides both. redeem reads the stored value, so setValue has
 * to run first.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.QrCodeButtonListener;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SScannerDetailValue;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * A scanned or listed code ("scanner-detail"): its content and its QR image; when the code is a
 * coupon of the app (and actions are shown), whether it is redeemed, and a button to redeem it.
 */
public class SScannerDetailView extends LinearLayout implements SView<SScannerDetailValue> {
    /**
     * Sends the coupon lookup and the redeem request; it is set once by the constructor.
     */
    private final NewSnappiiRequestor requestor;
    private final TextView contentView;
    private final ImageView codeView;
    private final TextView couponView;
    private final Button redeemButton;
    /**
     * Not final because setControlId may replace it after construction.
     */
    private String controlId;
    private SScannerDetailValue value;

    public SScannerDetailView(Context context, String controlId, NewSnappiiRequestor requestor) {
        super(context);
        this.controlId = controlId;
        this.requestor = requestor;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        contentView = new TextView(context);
        codeView = new ImageView(context);
        // Lets the image view's height follow the bitmap's proportions, which with the full-width,
        // wrap-content params used when it is added keeps the QR image undistorted.
        codeView.setAdjustViewBounds(true);
        couponView = new TextView(context);
        redeemButton = new Button(context);
        redeemButton.setText(Utils.getLocalString("redeemButton", "Redeem"));
        // Every tap goes to redeem; the button is only visible after a lookup answered that the
        // coupon is not redeemed.
        redeemButton.setOnClickListener(v -> redeem());
        addView(contentView);
        addView(codeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(couponView);
        addView(redeemButton);
    }

    @Override
    public void setValue(SScannerDetailValue value) {
        this.value = value;
        // A null value and a null content both give "", so the rest of the method only has to test
        // for emptiness.
        String content = value != null ? StringUtils.defaultString(value.getContent()) : "";
        contentView.setText(content);
        try {
            // Empty content clears the image; when encoding throws, the error is logged and the
            // image set by the previous value stays.
            codeView.setImageBitmap(content.isEmpty() ? null : QrCodeButtonListener.encode(content));
        } catch (Exception e) {
            Timber.e(e);
        }
        // Hides the status line and the button before the lookup, so a previous code's coupon
        // state is not shown while the new answer is pending.
        showCoupon(null, false);
        // A non-empty content implies a non-null value, so isNotShowActions is never called on
        // null here.
        if (!content.isEmpty() && !value.isNotShowActions()) {
            requestor.getCoupon(content, "0", couponHandler());
        }
    }

    /**
     * Redeems the coupon for this device.
     */
    public void redeem() {
        // Disabled so another tap can't send a second request before the answer; showCoupon
        // enables it again on both success and error.
        redeemButton.setEnabled(false);
        try {
            requestor.scanCoupon(value.getContent(), "1", couponHandler());
        } catch (IOException e) {
            // A request that fails to start is handled like a failed answer: the status line and
            // the button are hidden.
            couponHandler().onError(e);
        }
    }

    /**
     * A new handler for each request; the lookup and the redeem answers are read the same way.
     */
    private AsyncHandler<String> couponHandler() {
        return new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject coupon = JsonParser.parseString(result).getAsJsonObject();
                // alreadyRedeemed is optional and counts as false when missing, while "redeemed"
                // is read in every answer.
                boolean already = coupon.has("alreadyRedeemed") && coupon.get("alreadyRedeemed").getAsBoolean();
                // Example: {"alreadyRedeemed":true,"redeemed":true} gives the already-redeemed
                // text; {"redeemed":true} gives "Coupon redeemed"; {"redeemed":false} gives the
                // not-redeemed text.
                String text = already ? Utils.getLocalString("couponAlreadyRedeemed", "This coupon was already redeemed")
                        : coupon.get("redeemed").getAsBoolean() ? Utils.getLocalString("couponRedeemed", "Coupon redeemed")
                        : Utils.getLocalString("couponNotRedeemed", "Coupon not redeemed yet");
                // The button is shown only while "redeemed" is false, so in the examples above it
                // appears just for {"redeemed":false}.
                showCoupon(text, !coupon.get("redeemed").getAsBoolean());
            }

            @Override
            public void onError(Exception e) {
                // not a coupon of this app
                Timber.d(e);
                showCoupon(null, false);
            }
        };
    }

    /**
     * A null text hides the status line; enabling the button here undoes the disable made by
     * redeem.
     */
    private void showCoupon(String text, boolean canRedeem) {
        couponView.setText(text);
        couponView.setVisibility(text != null ? VISIBLE : GONE);
        redeemButton.setVisibility(canRedeem ? VISIBLE : GONE);
        redeemButton.setEnabled(true);
    }

    @Override
    public SScannerDetailValue getValue() {
        return value;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // the detail does not change the value
    }

    @Override
    public boolean isViewEnabled() {
        // The layout's enabled flag only; setEnabled on a ViewGroup does not change its children,
        // so the redeem button keeps its own state.
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
