package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.values.SValue;

/**
 * Base of the device inputs (photo, video, audio, document, location): a tap goes to the button
 * listener, which starts the device's activity; its result comes back here as an SBundle.
 */
public abstract class SDeviceInputView<V extends SValue> extends ImageIconInputView<V> implements WaitActivityResult {
    private V value;

    public SDeviceInputView(Context context) {
        super(context);
    }

    @Override
    protected void onClickInternal(View view) {
        // Taps while disabled, or before a button listener is set, do nothing.
        if (sButtonClickListener != null && isViewEnabled()) {
            sButtonClickListener.onViewClick(this);
        }
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public void setValue(V value) {
        this.value = value;
        show(value);
        refreshDrawableState();
    }

    /**
     * A result for this control; a cancelled one is taken and changes nothing.
     */
    @Override
    public boolean onActivityResult(SBundle bundle) {
        // A null control id matches no result. False lets another waiting view take the result.
        if (getControlId() == null || !getControlId().equals(bundle.getControlId())) {
            return false;
        }
        if (bundle.getResultCode() == Activity.RESULT_OK) {
            V result = readResult(bundle);
            // A result that holds no value keeps the current one.
            if (result != null) {
                onUserValue(result);
            }
        }
        return true;
    }

    /**
     * A value the user gave: shown, and reported to the form.
     */
    protected void onUserValue(V value) {
        // Shown first, then reported to the form, then counted as user input.
        setValue(value);
        notifyViewListener(value);
        notifyUserInputListener();
    }

    protected abstract void show(V value);

    /** The value of a successful result, or null when it holds none. */
    protected abstract V readResult(SBundle bundle);
}
