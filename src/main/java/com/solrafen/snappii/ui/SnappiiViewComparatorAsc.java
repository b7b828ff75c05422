/*
 * Compares two views by their ExpandableAbsoluteLayout parameters' original frames rather than
 * their current positions, so the order stays the same after views move. Both views must already
 * carry those layout params, or the cast fails.
 */
package com.solrafen.snappii.ui;

import android.view.View;

import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.SView;

import java.util.Comparator;

/**
 * Orders views top-down by their original frames: by top edge, then left edge, then bottom edge.
 */
class SnappiiViewComparatorAsc implements Comparator<SView> {

    @Override
    public int compare(SView cr1, SView cr2) {
        ExpandableAbsoluteLayout.LayoutParams lp1 = (ExpandableAbsoluteLayout.LayoutParams) ((View) cr1).getLayoutParams();
        ExpandableAbsoluteLayout.LayoutParams lp2 = (ExpandableAbsoluteLayout.LayoutParams) ((View) cr2).getLayoutParams();
        SnappiiFrame f1 = lp1.getOriginalFrame();
        SnappiiFrame f2 = lp2.getOriginalFrame();
        int comparisonValue = Double.compare(f1.getTop(), f2.getTop());
        if (comparisonValue == 0) {
            comparisonValue = Double.compare(f1.getLeft(), f2.getLeft());
        }
        // Example: with tops both 10, lefts both 0 and heights 20 and 30, the bottoms are 30 and
        // 40, so the first view sorts earlier.
        if (comparisonValue == 0) {
            comparisonValue = Double.compare(f1.getTop() + f1.getHeight(), f2.getTop() + f2.getHeight());
        }
        return comparisonValue;
    }
}
