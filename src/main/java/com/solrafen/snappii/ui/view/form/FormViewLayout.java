/*
 * Lays out a main form view, the child with id form_view, and at most one extra view in a vertical
 * stack. onMeasure measures the extra view first and the main view in the height left after it,
 * taking the full given width and, as height, the padding plus both children's heights and
 * vertical margins. onLayout places the extra view either at the top, pushing the main view down,
 * or at the bottom, depending on positionType. Children get MarginLayoutParams so their margins
 * can be read in both passes.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.snappii_corp.equipment_inventory_app.R;

public class FormViewLayout extends ViewGroup {
    private int positionType = 0;
    private View mainView = null;
    private View additionalView = null;

    public FormViewLayout(Context context) {
        super(context);
    }

    public FormViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applied at the next layout pass; setting it does not request a layout.
     */
    public void setAdditionalViewPosition(int type) {
        positionType = type;
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // The first child with id form_view becomes the main view. Any other child, including a
        // second form_view child, becomes the extra view, and a second extra view throws.
        if (mainView == null && R.id.form_view == child.getId()) {
            mainView = child;
        } else {
            if (additionalView != null) {
                throw new IllegalArgumentException("Child view must be FormView or View");
            }
            additionalView = child;
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingTop;
        int paddingLeft;

        int needHeight;

        paddingTop = getPaddingTop();
        paddingLeft = getPaddingLeft();

        if (additionalView != null) {
            needHeight = additionalView.getMeasuredHeight();
            // Position type 1 puts the additional view at the bottom, any other value above the main view
            switch (positionType) {
                case 1:
                    // Top is the own height minus bottom padding minus the extra view's height.
                    // Example: bottom - top 500, paddingBottom 10, height 60 gives 430, before
                    // layoutView adds the top margin.
                    layoutView(additionalView, paddingLeft, bottom - top - getPaddingBottom() - needHeight,
                            additionalView.getMeasuredWidth(),
                            needHeight);
                    break;
                default:
                    layoutView(additionalView, paddingLeft, paddingTop,
                            additionalView.getMeasuredWidth(),
                            needHeight
                    );
                    // Moves the main view below the extra view and its vertical margins, as
                    // onMeasure counts them.
                    paddingTop += getMeasuredHeightWithMargins(additionalView);
                    break;
            }
        }

        if (mainView != null) {
            layoutView(
                    mainView,
                    paddingLeft,
                    paddingTop,
                    mainView.getMeasuredWidth(),
                    mainView.getMeasuredHeight()
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passed as the width already used.
        int horizontalPadding;
        int matchWidth;
        int needHeight = 0;

        // The spec size is used whatever its mode, so the layout always takes the full offered
        // width.
        matchWidth = MeasureSpec.getSize(widthMeasureSpec);
        horizontalPadding = getPaddingLeft() + getPaddingRight();
        needHeight += getPaddingBottom() + getPaddingTop();

        if (additionalView != null) {
            // needHeight is passed as height already used, so the extra view is measured against
            // the space left after vertical padding.
            measureChildWithMargins(
                    additionalView,
                    widthMeasureSpec,
                    horizontalPadding,
                    heightMeasureSpec,
                    needHeight
            );

            needHeight += getMeasuredHeightWithMargins(additionalView);
        }

        if (mainView != null) {
            // The main view gets the height left after padding and the extra view with its
            // margins.
            measureChildWithMargins(
                    mainView,
                    widthMeasureSpec,
                    horizontalPadding,
                    heightMeasureSpec,
                    needHeight
            );

            needHeight += getMeasuredHeightWithMargins(mainView);
        }

        // Example: padding 8 top and 8 bottom, extra view 40 with margins 4 and 4, main view 200
        // without margins gives 16 + 48 + 200 = 264.
        setMeasuredDimension(matchWidth, needHeight);
    }

    @Override
    public MarginLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
    }

    /**
     * Matches how onMeasure counts a child, so onLayout offsets agree with the measured total.
     */
    private int getMeasuredHeightWithMargins(View view) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        return view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Shifts the position by the left and top margins only; width and height are used as given, so
     * right and bottom margins do not change placement.
     */
    private void layoutView(View view, int left, int top, int width, int height) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
        int childLeft = left + lp.leftMargin;
        int childTop = top + lp.topMargin;
        view.layout(childLeft, childTop, width + childLeft, height + childTop);
    }
}
