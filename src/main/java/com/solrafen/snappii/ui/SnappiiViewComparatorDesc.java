/*
 * Orders views by bottom edge, largest first, where the bottom is the original frame top plus
 * height plus the view's move offset; ties fall back to the right edge and then the left edge,
 * both descending. The offset map is held by reference, so it must be set before sorting.
 */
package com.solrafen.snappii.ui;

import android.view.View;

import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.SView;

import java.util.Comparator;
import java.util.HashMap;

class SnappiiViewComparatorDesc implements Comparator<SView> {
    private HashMap<String, Double> moveOffsets;

    public void setMoveOffsets(HashMap<String, Double> moveOffsets) {
        this.moveOffsets = moveOffsets;
    }

    @Override
    public int compare(SView cr1, SView cr2) {
        View c1 = (View) cr1;
        View c2 = (View) cr2;
        ExpandableAbsoluteLayout.LayoutParams lp1 = (ExpandableAbsoluteLayout.LayoutParams) c1.getLayoutParams();
        ExpandableAbsoluteLayout.LayoutParams lp2 = (ExpandableAbsoluteLayout.LayoutParams) c2.getLayoutParams();
        SnappiiFrame f1 = lp1.getOriginalFrame();
        SnappiiFrame f2 = lp2.getOriginalFrame();
        int comparisonValue = 0;
        String id1 = cr1.getControlId();
        String id2 = cr2.getControlId();
        double offset1 = moveOffsets != null ? moveOffsets.get(id1) : 0;
        double offset2 = moveOffsets != null ? moveOffsets.get(id2) : 0;
            // The arguments are swapped so that larger values sort first; for example, a view with
            // bottom 300 comes before one with bottom 250.
            comparisonValue = Double.compare(
                    f2.getTop() + f2.getHeight() + offset2,
                    f1.getTop() + f1.getHeight() + offset1);
            if (comparisonValue == 0) {
                comparisonValue = Double.compare(
                        f2.getLeft() + f2.getWidth(),
                        f1.getLeft() + f1.getWidth());
            }
            if (comparisonValue == 0) {
                comparisonValue = Double.compare(f2.getLeft(), f1.getLeft());
            }
        return comparisonValue;
    }
}
