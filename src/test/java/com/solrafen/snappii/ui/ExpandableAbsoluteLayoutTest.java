/*
 * Checks that ExpandableAbsoluteLayout moves a control up into the space of a gone sibling only
 * while that sibling is still a child. Canvas passes frames and font sizes through unchanged, so
 * frame numbers are pixel offsets. measure lays the layout out 320 pixels wide with an unbounded
 * height.
 */
package com.solrafen.snappii.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SLabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Controls placed at their frames, moved up into the place of a hidden one. */
@RunWith(RobolectricTestRunner.class)
public class ExpandableAbsoluteLayoutTest {

    /** A screen whose canvas units are pixels. */
    private static class Canvas extends ContextWrapper implements SnappiiContext {
        Canvas(Context base) {
            super(base);
        }

        @Override
        public SnappiiResources getSnappiiResources() {
            // Uses the real display metrics, with null as the second argument.
            return new SnappiiResources(getResources().getDisplayMetrics(), null);
        }

        @Override
        public SnappiiFrame getSnappiiFrame(SnappiiFrame frame) {
            // Returns the frame as given, so no scaling is applied to positions.
            return frame;
        }

        @Override
        public float getFontSize(float fontSize) {
            // Font sizes also pass through unscaled.
            return fontSize;
        }

        @Override
        public boolean isOrientationChanged() {
            return false;
        }
    }

    @Test
    public void aRemovedControlNoLongerMovesTheOthers() {
        Canvas canvas = new Canvas(RuntimeEnvironment.getApplication());
        ExpandableAbsoluteLayout layout = new ExpandableAbsoluteLayout(canvas);
        SLabelView gap = label(canvas, "gap");
        SLabelView below = label(canvas, "below");
        layout.addView(label(canvas, "top"), false, LayoutBuilder.SIZE_FRAME, new SnappiiFrame(0, 0, 100, 40));
        layout.addView(gap, true, LayoutBuilder.SIZE_FRAME, new SnappiiFrame(50, 0, 100, 40));
        layout.addView(below, false, LayoutBuilder.SIZE_FRAME, new SnappiiFrame(100, 0, 100, 40));

        // top sits at 0, gap at 50 and below at 100; with gap gone, below takes gap's top, 50.
        gap.setVisibility(View.GONE);
        measure(layout);
        assertEquals(50, below.getTop());

        // Once gap is removed it no longer counts, so below goes back to its own frame top, 100.
        layout.removeView(gap);
        measure(layout);
        assertEquals(100, below.getTop());
    }

    private static SLabelView label(Context context, String controlId) {
        SLabelView label = new SLabelView(context);
        label.setControlId(controlId);
        return label;
    }

    private static void measure(ExpandableAbsoluteLayout layout) {
        // The width is exactly 320 and the height unspecified, so the layout picks its own height,
        // which layout then uses.
        layout.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 320, layout.getMeasuredHeight());
    }
}
