/*
 * Positions SView children at pixel coordinates taken from their scaled frames, and shifts them
 * vertically when children grow past their frame height or when move controls are GONE. Each
 * onMeasure pass rebuilds the layout from scratch: it clears the per-control offsets, sorts the
 * children with the ascending comparator, and measures each child according to its size spec. It
 * then pushes later children down by the height that earlier ones gained, and, if move controls
 * exist, rebuilds the containment maps and pulls related children up into the space left by hidden
 * move controls. The summed offsets become each unpinned child's y, and onLayout places children
 * at their stored x and y plus padding. The views list, the move-control set and the offset map
 * are shared state that addView and onViewRemoved keep in step.
 */
package com.solrafen.snappii.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * ViewGroup that allows to place child views at their stated positions.
 */
class ExpandableAbsoluteLayout extends ViewGroup {
    /**
     * Static, so it is shared by all instances; it orders views before each measure pass and also
     * orders moveControlSet, whose membership and removal a TreeSet decides through the
     * comparator.
     */
    private static SnappiiViewComparatorAsc sComparator = new SnappiiViewComparatorAsc();
    /**
     * Static and shared; adjustForIntersecting hands it the current offset map before every sort.
     */
    private static SnappiiViewComparatorDesc comparatorDesc = new SnappiiViewComparatorDesc();
    /**
     * Zero frame used for fill-mode children, for params built without a frame, and when the
     * context cannot scale a frame.
     */
    private static final SnappiiFrame DEFAULT_SNAPPII_FRAME = new SnappiiFrame(0, 0, 0, 0);
    /**
     * Height bound for expandable children, replaced by the screen height in pixels in init.
     */
    private int maxFrameSize = 2960;
    /**
     * Vertical shift in pixels per control id, added to the scaled frame top by getViewTop;
     * cleared at the start of each measure, then filled by adjustForExpanded and the
     * hidden-control passes.
     */
    private HashMap<String, Double> moveOffsets = new HashMap<>();
    /**
     * Only a non-empty set triggers the intersection pass in onMeasure.
     */
    private Set<SView> moveControlSet = new TreeSet<>(sComparator);
    /**
     * Children registered through the SView addView methods, in insertion order until onMeasure
     * re-sorts it in place.
     */
    private List<SView> views = new ArrayList<>();
    /**
     * Per control id, views that overlap it vertically but are neither its child nor its parent.
     */
    private HashMap<String, List<SView>> intersect = new HashMap<>();
    /**
     * Per control id, views lying fully inside it on both axes.
     */
    private HashMap<String, List<SView>> childViews = new HashMap<>();
    /**
     * Per control id, views that fully contain it on both axes, in the order of views.
     */
    private HashMap<String, List<SView>> parentViews = new HashMap<>();
    /**
     * Minimum height change that counts as an expansion; smaller differences shift nothing.
     */
    private int deltaPx;
    /**
     * Result of comparing two views' vertical spans in getIntersectByHeight.
     */
    private enum TypeIntersect {
        FULLY,
        PART,
        NOT
    }
    public ExpandableAbsoluteLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        maxFrameSize = metrics.heightPixels;
        // 3dp in pixels; for example, at density 2.0 this is 6.
        deltaPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
    }

    /**
     * Classifies every ordered pair by current tops (including expansion offsets) and frame
     * heights. If next lies vertically within control, it is a child when it is also horizontally
     * within control, and otherwise intersecting. If the spans only partly overlap, next is a
     * parent when it contains control on both axes, and otherwise intersecting. Pairs with no
     * vertical overlap are recorded nowhere.
     */
    private void buildIntersectViewsMap() {
        // n^2 - optimize ?
        for (int i = 0; i < views.size(); i++) {
            SView control = views.get(i);
            //fully and part
            List<SView> intersectionViews = new LinkedList<>();
            //fully inside only
            List<SView> childViews = new LinkedList<>();
            //fully inside with current only
            List<SView> parentViews = new LinkedList<>();
            for (int j = 0; j < views.size(); j++) {
                SView next = views.get(j);
                if (i == j) {
                    continue;
                }
                TypeIntersect typeIntersectHeight = getIntersectByHeight(control, next);
                switch (typeIntersectHeight) {
                    case FULLY:
                        if (isAreInsideByWidth(control, next)) {
                            childViews.add(next);
                        } else {
                            intersectionViews.add(next);
                        }
                        break;
                    case PART:
                       // PART also covers next starting at or above control's top, so next may
                       // still enclose control; the reverse height check tells full enclosure
                       // apart.
                       if (isAreInsideByWidth(next, control)) {
                            TypeIntersect nextOverlapCur = getIntersectByHeight(next, control);
                            if (TypeIntersect.FULLY.equals(nextOverlapCur)) {
                                parentViews.add(next);
                            } else {
                                intersectionViews.add(next);
                            }
                        } else {
                           intersectionViews.add(next);
                       }
                        break;
                    default:
                        break;
                }
            }
            intersect.put(control.getControlId(), intersectionViews);
            // The local lists shadow the fields, so this. is needed to reach the maps.
            this.childViews.put(control.getControlId(), childViews);
            this.parentViews.put(control.getControlId(), parentViews);
        }
    }

    public void addView(SView snappiiViewControl, boolean isMoveControl, int sizeSpec, SnappiiFrame frame) {
        addView(snappiiViewControl, isMoveControl, sizeSpec, getChildCount(), frame);
    }

    /**
     * addViewInLayout does not pass through the addView override below, so registration in views
     * and, when flagged, in moveControlSet happens here; the params carry the size spec and
     * unscaled frame.
     */
    public void addView(SView snappiiViewControl, boolean isMoveControl, int sizeSpec, int index, SnappiiFrame frame) {
        super.addViewInLayout((View) snappiiViewControl, index, new LayoutParams(sizeSpec, frame));
        if (isMoveControl) moveControlSet.add(snappiiViewControl);
        views.add(snappiiViewControl);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children added through the standard path must be SViews, but they are not recorded in
        // views or moveControlSet, so the measure and offset passes skip them.
        if (!(child instanceof SView)) {
            throw new IllegalArgumentException("Child view must be SView");
        }
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child) {
        // A removed control leaves the lists, so its offsets no longer move the others.
        super.onViewRemoved(child);
        // views removes by equals, while the TreeSet removes whatever the ascending comparator
        // reports as equal.
        views.remove(child);
        moveControlSet.remove(child);
    }

    /**
     * Example: frame top 200 with offset -40 gives 160.
     */
    private double getViewTop(SView control) {
        return getFrame(control).getTop() + getMoveOffset(control.getControlId());
    }

    private double getViewLeft(SnappiiFrame frame) {
        return frame.getLeft();
    }

    private double getViewRight(SnappiiFrame frame) {
        return getViewLeft(frame) + frame.getWidth();
    }

    /**
     * Uses the height the measure step wrote into the params, which for expandable children can
     * differ from the frame height.
     */
    private double getViewBottom(SView control) {
        int viewHeight = ((View) control).getLayoutParams().height;
        return getViewTop(control) + viewHeight;
    }

    /**
     * Uses the frame's extent, clamped at zero, rather than the measured height.
     */
    private double getViewBottomFrame(SView control) {
        SnappiiFrame frame = getFrame(control);
        double height = frame.getHeight() > 0 ? frame.getHeight() : 0;
        return getViewTop(control) + height;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Must start empty, because the later passes add to whatever is stored.
        moveOffsets.clear();
        // Offsets accumulate in list order, and child-list indexes are compared, so every later
        // pass relies on this order.
        Collections.sort(views, sComparator);
        // Must run before adjustForExpanded, which compares the scaledFrame and height that this
        // step sets.
        initLayoutParams(widthMeasureSpec, heightMeasureSpec);
        adjustForExpanded();
        // The maps serve only hidden move controls; without any, they keep old contents but are
        // never read.
        if (!moveControlSet.isEmpty()) {
            intersect.clear();
            childViews.clear();
            parentViews.clear();
            buildIntersectViewsMap();
            adjustForHidden();
        }
        // Writes final tops; measureChildren then measures each non-GONE child with the width and
        // height stored in its params.
        setLayoutParams();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams p = (LayoutParams) child.getLayoutParams();
                // Extent excludes padding until after the loop; for example, a child at x 10 with
                // width 100 and padding 8 per side gives a width of 126.
                int childRight = p.x + child.getMeasuredWidth();
                int childBottom = p.y + child.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        setMeasuredDimensionRaw(maxWidth, widthMeasureSpec, maxHeight, heightMeasureSpec);
    }

    protected void setMeasuredDimensionRaw(int measuredWidth, int widthSpec, int measuredHeight, int heightSpec) {
        // Reconcile our calculated size with the measure specs
        int widthSize = resolveSizeAndState(measuredWidth, widthSpec, 0);
        int heightSize = resolveSizeAndState(measuredHeight, heightSpec, 0);
        setMeasuredDimension(widthSize, heightSize);
    }

    private void setLayoutParams() {
        for (int index = 0; index < views.size(); index++) {
            SView view = views.get(index);
            LayoutParams lp = (LayoutParams) ((View) view).getLayoutParams();
            // Pinned children keep the frame top set during measuring and ignore all offsets; the
            // int cast truncates toward zero.
            if (!lp.pinned) {
                lp.y = (int) getViewTop(view);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Params carry the MATCH_PARENT size spec and the zero frame.
        return new LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_SNAPPII_FRAME);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Positions are stored without padding, so it is added here; GONE children get an
                // empty rectangle.
                final int childLeft = getPaddingLeft() + lp.x;
                final int childTop = getPaddingTop() + lp.y;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                                             childTop + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * save height-width
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    private void initLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
        // Each branch sets scaledFrame, width, height, x and y from the child's size spec.
        for (SView view : views) {
            View child  = (View) view;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            SnappiiFrame scaled = getScaledFrame(lp.originalFrame);
            switch (lp.sizeSpec) {
                case LayoutBuilder.SIZE_FILL:
                    // fill the whole parent
                    measureToFillAll(child, lp, widthMeasureSpec, heightMeasureSpec);
                    break;
                case -3:
                    // frame width, unbounded height
                    measureHeight(child, lp, scaled, 0);
                    break;
                case LayoutBuilder.SIZE_EXPANDABLE:
                    // frame width, height at least the frame height and at most the screen height
                    int maxMeasureHeightSpec = MeasureSpec.makeMeasureSpec(maxFrameSize, MeasureSpec.AT_MOST);
                    child.setMinimumHeight((int) scaled.getHeight());
                    measureHeight(child, lp, scaled, maxMeasureHeightSpec);
                    break;
                default:
                    // No measure call here; measureChildren later measures with these exact sizes.
                    measureToDef(lp, scaled);
                    break;
            }
        }
    }

    /**
     * expanded mode
     * @param child
     * @param lp
     * @param parentWidthMeasureSpec
     * @param parentHeightMeasureSpec
     */
    private void measureToFillAll(View child, LayoutParams lp, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        lp.scaledFrame = DEFAULT_SNAPPII_FRAME;
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = LayoutParams.MATCH_PARENT;
        child.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
        lp.height = child.getMeasuredHeight();
        lp.width = child.getMeasuredWidth();
        lp.x = 0;
        lp.y = 0;
    }

    /**
     * for frame sizeSpec - only set height
     * @param child
     * @param lp
     * @param f
     * @param heightMeasureSpec
     */
    private void measureHeight(View child, LayoutParams lp, SnappiiFrame f, int heightMeasureSpec) {
        lp.scaledFrame = f;
        // Example: a scaled width of 99.6 becomes an exact width of 100.
        int sW = (int) Math.round(lp.scaledFrame.getWidth());
        int widMeasureSpec = MeasureSpec.makeMeasureSpec(sW, MeasureSpec.EXACTLY);
        child.measure(widMeasureSpec, heightMeasureSpec);
        lp.height = child.getMeasuredHeight();
        lp.width = sW;
        lp.y = (int) Math.round(lp.scaledFrame.getTop());
        lp.x = (int) Math.round(lp.scaledFrame.getLeft());
    }

    /**
     * default sizeSpec - size and position taken from the scaled frame
     * @param lp
     * @param f
     */
    private void measureToDef(LayoutParams lp, SnappiiFrame f) {
        lp.scaledFrame = f;
        lp.height = (int) Math.round(lp.scaledFrame.getHeight());
        lp.width = (int) Math.round(lp.scaledFrame.getWidth());
        lp.y = (int) Math.round(lp.scaledFrame.getTop());
        lp.x = (int) Math.round(lp.scaledFrame.getLeft());
    }

    /**
     * if layout expanded, then exist offset:
     * - view offset = own move offset + summed height deltas of the previous expanded views
     */
    private void adjustForExpanded() {
        double offset = 0;
        for (int index = 0; index < views.size(); index++) {
            SView view = views.get(index);
            View child  = (View) view;
            String controlId = view.getControlId();
            // Zero here unless an earlier view shares the control id, since onMeasure cleared the
            // map.
            double moveOffset = getMoveOffset(controlId);
            // A view is shifted by the deltas of the views before it, never by its own. With
            // deltaPx 6, a view with frame height 100 measured at 160 moves every later view down
            // 60, while one measured at 104 adds nothing.
            moveOffsets.put(controlId, moveOffset + offset);
            int visibility = child.getVisibility();
            // INVISIBLE views still contribute; only GONE ones are skipped.
            if (visibility != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                double expandedHeightDelta = lp.height - lp.scaledFrame.getHeight();
                // Negative deltas, for children shorter than their frame, pull later views up the
                // same way.
                if (Math.abs(expandedHeightDelta) > deltaPx) {
                    offset += expandedHeightDelta;
                }
            }
        }
    }

    /**
     * search related views for hidden move controls for adjust theirs up
     */
    private void adjustForHidden() {
        // Hidden controls are processed in comparator order, and each adds to moveOffsets, so
        // later ones see the shifts made by earlier ones.
        for (SView snappiiViewControl : moveControlSet) {
            if (((View) snappiiViewControl).getVisibility() == GONE) {
                adjustRelatedFor(snappiiViewControl);
            }
        }
    }

    /**
     * 1) filtered intersect-view that have the same parent
     * 2) if exist fully and part/fully intersect:
     *                   - found first/not visible fully intersect in descending by y-axis
     *                   - found first/not visible part in descending by y-axis
     *                   - delete/up empty space
     *    if not exist part and fully intersect - fill empty space next moved views
     * @param hiddenControl
     */
    private void adjustRelatedFor(SView hiddenControl) {
        // Shifts apply only among the children of the hidden control's visible parent, or among
        // all views when there is none.
        SView parent = getParentView(hiddenControl);
        List<SView> childViews = getChildViewsCommonParent(parent);
        // buildIntersectViewsMap stores a list for every view, and every move control is also in
        // views, so this lookup finds a list.
        List<SView> intersectViews = intersect.get(hiddenControl.getControlId());
        if (!intersectViews.isEmpty()) {
            adjustForIntersecting(childViews, hiddenControl, intersectViews);
        } else {
            moveUpNext(childViews, hiddenControl);
        }
    }

    private void adjustForIntersecting(List<SView> childViews, SView hiddenControl, List<SView> intersectingViews) {
        int index = childViews.indexOf(hiddenControl);
        List<SView> visibleViews = new LinkedList<>();
        for (SView v : intersectingViews) {
            if (!childViews.contains(v)) {
                continue;
            }
            // GONE intersecting views placed after the hidden control stay as candidates.
            if (((View)v).getVisibility() == GONE && index > childViews.indexOf(v)) {
                // hidden views placed before the hidden control are skipped
            } else {
                visibleViews.add(v);
            }
        }
        if (visibleViews.isEmpty()) {
            moveUpNext(childViews, hiddenControl);
            return;
        }
        // The comparator reads the current offsets, so the bottom order reflects shifts applied so
        // far.
        comparatorDesc.setMoveOffsets(moveOffsets);
        // visibleViews keeps the views order for the top search, while descViews is ordered by
        // bottom, largest first; a single-element list needs no copy.
        List<SView> descViews = visibleViews.size() == 1 ? visibleViews : new LinkedList<>(visibleViews);
        if (descViews.size() > 1) {
            Collections.sort(descViews, comparatorDesc);
        }
        SView firstNotIntersectTop = getFirstViewNotIntersectTop(visibleViews, hiddenControl);
        SView firstNotIntersectBottom = getFirstViewNotIntersectBottom(descViews, hiddenControl);
        if (firstNotIntersectTop == null && firstNotIntersectBottom == null) {
            return;
        }
        // Both are zero or negative. Hidden top 100 with top view at 130 gives -30; a bottom view
        // ending at 250 against a hidden bottom of 300 gives -50.
        double offsetTop = getOffsetForTopView(hiddenControl, firstNotIntersectTop);
        double offsetBottom = getOffsetForBottomView(hiddenControl, firstNotIntersectBottom);
        if (offsetTop == 0 && offsetBottom == 0) {
            return;
        }
        // Example: with childViews [H, A, B, C], A as the top view and B as the bottom view, A and
        // B move by offsetTop and C by both offsets. The bottom offset starts only after the
        // bottom view is reached.
        int startIndex = firstNotIntersectTop != null ? childViews.indexOf(firstNotIntersectTop) : childViews.indexOf(hiddenControl) + 1;
        // If the bottom view comes before the start, or is null (index -1), every shifted view
        // takes both offsets; with null, offsetBottom is 0.
        boolean isAddBottomOffset = childViews.indexOf(firstNotIntersectBottom) < startIndex;
        SView next;
        double offset;
        for (int i = startIndex; i < childViews.size(); i++) {
            next = childViews.get(i);
            String nextControlId = next.getControlId();
            offset = isAddBottomOffset ? offsetTop + offsetBottom : offsetTop;
            if (next.equals(firstNotIntersectBottom)) {
                isAddBottomOffset = true;
            }
            offset += getMoveOffset(nextControlId);
            moveOffsets.put(nextControlId, offset);
        }
    }

    /**
     * if view not have intersect - up to next view his top
     * if view have intersect button must greater next button (child container can`t be greater then him parent)
     * @param childViews
     * @param view
     */
    private void moveUpNext(List<SView> childViews, SView view) {
        // Example: hidden top 100 and next top 160 give -60, so every later view in the list moves
        // up 60. Nothing moves when next starts at or above the hidden top or when the hidden
        // control is last.
        SView next = getNextView(childViews, view);
        double offset = getOffsetForTopView(view, next);
        if (offset == 0) {
            return;
        }
        String nextControlId;
        int index = childViews.indexOf(view);
        for (int i = index + 1; i < childViews.size(); i++) {
            next = childViews.get(i);
            nextControlId = next.getControlId();
            moveOffsets.put(nextControlId, getMoveOffset(nextControlId) + offset);
        }
    }

    /**
     * find the nearest visible enclosing parent for child view
     * @param child
     * @return visible enclosing parent or null if there is none
     */
    private SView getParentView(SView child) {
        // The list keeps the views order, so walking backwards returns the last VISIBLE container;
        // INVISIBLE and GONE containers are skipped.
        List<SView> parentViews = this.parentViews.get(child.getControlId());
        if (!parentViews.isEmpty()) {
            ListIterator<SView> iterator = parentViews.listIterator(parentViews.size());
            while (iterator.hasPrevious()) {
                SView view = iterator.previous();
                View v = (View) view;
                if (v.getVisibility() == VISIBLE) {
                    return view;
                }
            }

        }
        return null;
    }

    private List<SView>  getChildViewsCommonParent (SView parent) {
        // A copy, so callers cannot alter the stored maps; containment is recorded both ways, so
        // the list includes the hidden control itself.
        List<SView> childViews = new ArrayList<>();
        if (parent != null) {
            childViews.addAll(this.childViews.get(parent.getControlId()));
        } else {childViews.addAll(views);}
        return childViews;
    }

    /**
     * Returns the first view whose top falls within before's span (top to top plus frame height,
     * both ends inclusive), or null.
     */
    private SView getFirstViewNotIntersectTop(List<SView> views, SView before) {
        SView viewIntersect = null;
        for (SView view : views) {
            if (isIntersectByTop(before, view)) {
                viewIntersect = view;
                break;
            }
        }
        return viewIntersect;
    }

    /**
     * Returns the first view whose bottom, by frame height, falls within before's span, or null.
     */
    private SView getFirstViewNotIntersectBottom(List<SView> views, SView before) {
        SView viewIntersect = null;
        for (SView view : views) {
            if (isIntersectByBottom(before, view)) {
                viewIntersect = view;
                break;
            }
        }
        return viewIntersect;
    }

    private SView getNextView(List<SView> views, SView v) {
        int index = views.indexOf(v);
        if (index == -1) {
            return null;
        }
        SView next = null;
        if (index + 1 < views.size()) {
            next = views.get(index + 1 );
        }
        return next;
    }

    /**
     * Returns previous top minus next top when negative, and 0 otherwise.
     */
    private double getOffsetForTopView(SView previous, SView next) {
        if (next == null) {
            return 0;
        }
        double offset = 0;
        double topPreviousView  = getViewTop(previous);
        double topNextView = getViewTop(next);
        double deltaTopInterval = topPreviousView - topNextView;
        if (deltaTopInterval < 0) {
            offset = deltaTopInterval;
        }
        return offset;
    }

    /**
     * Returns next bottom minus previous bottom when negative, and 0 otherwise, using heights from
     * the params.
     */
    private double getOffsetForBottomView(SView previous, SView next) {
        if (next == null) {
            return 0;
        }
        double offset = 0;
        double bottomPreviousView  = getViewBottom(previous);
        double bottomNextView = getViewBottom(next);
        double delta = bottomNextView - bottomPreviousView;
        if (delta < 0) {
            offset = delta;
        }
        return offset;
    }

    /**
     * With container1 spanning 0 to 100, container2 at 20 to 80 is FULLY, at 50 to 150 is PART,
     * and at 120 to 180 is NOT. When container1 starts at or below container2's top, any overlap,
     * including container1 lying inside container2, is PART.
     */
    private TypeIntersect getIntersectByHeight(SView container1, SView container2) {
        if (container1 == null || container2 == null) {return TypeIntersect.NOT;}
        double container1Top = getViewTop(container1);
        double container1Bottom = getViewBottomFrame(container1);
        double container2Top = getViewTop(container2);
        double container2Bottom = getViewBottomFrame(container2);
        if (container1Top < container2Top) {
            if (container2Bottom <= container1Bottom) {
                return TypeIntersect.FULLY;
            } else if (container2Top <= container1Bottom){
                return TypeIntersect.PART;
            } else {
                return TypeIntersect.NOT;
            }
        } else if (container1Top <= container2Bottom){
            return TypeIntersect.PART;
        } else {
            return TypeIntersect.NOT;
        }
    }

    /**
     * True when container2's horizontal span lies within container1's, edges inclusive; move
     * offsets are vertical, so they play no part here.
     */
    private boolean isAreInsideByWidth(SView container1, SView container2) {
        boolean isIntersect = false;
        if (container1 == null || container2 == null) {return isIntersect;}
        SnappiiFrame frame1 = getFrame(container1);
        SnappiiFrame frame2 = getFrame(container2);
        double x11 = getViewLeft(frame1);
        double x12 = getViewRight(frame1);
        double x21 = getViewLeft(frame2);
        double x22 = getViewRight(frame2);
        if (x11 <= x21 && x22 <= x12) {
            isIntersect = true;
        }
        return isIntersect;
    }

    private boolean isIntersectByTop(SView container, SView v2) {
        boolean isIntersect = false;
        if (container == null || v2 == null) {return isIntersect;}
        SnappiiFrame frame = getFrame(container);
        double height = frame.getHeight() > 0 ? frame.getHeight() : 0;
        double y11 = getViewTop(container);
        double y12 = y11 + height;
        double y2 = getViewTop(v2);
        if (y11 <= y2 && y12 >= y2) {
            isIntersect = true;
        }
        return isIntersect;
    }

    private boolean isIntersectByBottom(SView container, SView v2) {
        boolean isIntersect = false;
        if (container == null || v2 == null) {return isIntersect;}
        SnappiiFrame frame1 = getFrame(container);
        double height1 = frame1.getHeight() > 0 ? frame1.getHeight() : 0;
        SnappiiFrame frame2 = getFrame(v2);
        double height2 = frame2.getHeight() > 0 ? frame2.getHeight() : 0;
        double y11 = getViewTop(container);
        double y12 = y11 + height1;
        double y2 = getViewTop(v2);
        y2 += height2;
        if (y12 >= y2 && y11 <= y2) {
            isIntersect = true;
        }
        return isIntersect ;
    }

    /**
     * Returns whether the pressed state should be delayed for children.
     *
     * @return false.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Per-child layout information associated with ExpandableAbsoluteLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * When true, setLayoutParams leaves y at the frame top and offsets are ignored.
         */
        public boolean pinned = false;
        private int sizeSpec = LayoutParams.MATCH_PARENT;
        /**
         * Pixel position inside the padding, written by the measure steps and setLayoutParams.
         */
        private int x = 0;
        private int y = 0;
        private SnappiiFrame originalFrame = DEFAULT_SNAPPII_FRAME;
        /**
         * Set during each measure pass; before the first pass it is the zero frame.
         */
        private SnappiiFrame scaledFrame = DEFAULT_SNAPPII_FRAME;

        public LayoutParams() {
            super(0, 0);
        }

        public LayoutParams(int sizeSpec, SnappiiFrame frame) {
            super(0, 0);
            this.sizeSpec = sizeSpec;
            this.originalFrame = frame;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Only width and height are copied; the size spec and frames keep their defaults.
            super(source);
        }

        public SnappiiFrame getOriginalFrame() {
            return originalFrame;
        }
    }

    private SnappiiFrame getScaledFrame(SnappiiFrame frame) {
        if (frame != null) {
            Context context = getContext();
            if (context instanceof SnappiiContext) {
                return ((SnappiiContext) context).getSnappiiFrame(frame);
            }
        }
        // A null frame, or a context that is not a SnappiiContext, gives the zero frame.
        return DEFAULT_SNAPPII_FRAME;
    }

    private double getMoveOffset(String id) {
        Double offset = moveOffsets.get(id);
        // Ids without an entry count as no shift.
        return offset != null ? offset.doubleValue() : 0;
    }

    private SnappiiFrame getFrame(SView snappiiViewControl) {
        LayoutParams lp = (LayoutParams) ((View) snappiiViewControl).getLayoutParams();
        return lp.scaledFrame;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup checks params on addView and replaces foreign ones through
        // generateLayoutParams, which copies only width and height.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

}
