package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.values.SImageValue;

/**
 * A tracking button: spins while tracking starts; while tracking runs the button can't be used
 * again and is hidden or disabled as its "unavailableActionView" says.
 */
public class STrackingButtonView extends SViewProgressWrapper<SImageValue, SCustomButtonView<SImageValue, TrackingButton>, TrackingButton>
        implements STrackingButtonViewContract {

    public STrackingButtonView(SCustomButtonView<SImageValue, TrackingButton> view, TrackingButton control) {
        super(view, control);
    }

    @Override
    public void setTrackingActive(boolean active) {
        // Any other mode leaves the button as it is while tracking runs.
        String mode = getControl().getViewingMode();
        if (StopTrackingButton.ACTION_VIEW_HIDDEN_VALUE.equals(mode)) {
            setVisible(!active);
        } else if (StopTrackingButton.ACTION_VIEW_DISABLED_VALUE.equals(mode)) {
            setEnabled(!active);
        }
    }
}
