/*
 * Address field that is not typed into: it is a single-line, non-focusable SEditTextView whose
 * clicks go to an AddressInputPresenter. The presenter holds the SAddressInputValue, so getValue
 * and setValue delegate to it. setValue also reports the value to the SViewListener when that
 * listener wants it. The constructor links presenter and view both ways through presenter.setView.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SAddressInputValue;

import org.apache.commons.lang3.StringUtils;

public class SAddressInputView extends SEditTextView implements OnClickListener, SCanBeCleared, SView<SAddressInputValue> {
    private final String TAG = SAddressInputView.class.getSimpleName();

    private AddressInputPresenter presenter;


    /**
     * Starts as SViewListener.DUMMY so that setValue can call it before a real listener is set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;

    public SAddressInputView(Context context, AddressInputPresenter presenter, String theme) {
        super(context, theme);
        this.presenter = presenter;
        this.presenter.setView(this);
    }

    public static SAddressInputView createView(Context context, AddressInput control, AddressInputPresenter presenter) {
        Config config = SnappiiApplication.getConfig();

        SAddressInputView view = new SAddressInputView(context, presenter, control.getInputThemeName());

        view.setTextSize(config.getInitTextSize());

        view.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()), StylingUtils.getStyleByName(control.getCustomFontStyle()));

        view.setControlId(control.getControlId());
        view.setRequired(control.isRequired());
        view.setOnClickListener(view);
        view.setSingleLine();
        // Not focusable, so the field never takes input focus; a tap reaches onClick and from
        // there the presenter.
        view.setFocusable(false);

        if (StringUtils.isNotBlank(control.getPlaceholder())) {
            view.setHint(control.getPlaceholder());
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks on a disabled view, or on a view without a presenter, do nothing.
        if (isViewEnabled() && null != presenter) {
            presenter.listInputClick();
        }
    }


    @Override
    public void clear() {
        // Clearing sets a fresh SAddressInputValue built from only the control id. Because it goes
        // through setValue, the listener is told of the change as well.
        setValue(new SAddressInputValue(controlId));
    }

    @Override
    public SAddressInputValue getValue() {
        // Returns null only when no presenter is set.
        return presenter != null ? presenter.getValue() : null;
    }

    @Override
    public void setValue(SAddressInputValue value) {
        if (presenter != null) {
            presenter.setValue(value);
        }

        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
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
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public boolean isViewEnabled() {
        return super.isViewEnabled();
    }

    @Override
    public void setViewEnabled(boolean enable) {
        super.setViewEnabled(enable);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visibility) {
        ViewUtils.setVisible(this, visibility);
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }
}
