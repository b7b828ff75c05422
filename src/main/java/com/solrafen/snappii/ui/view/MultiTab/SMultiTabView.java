/*
 * Shows a multi-tab control as a ViewPager with a PagerTabStrip, one page per tab, on top of
 * AbstractMultipageContainerView. bindContent first makes sure the container value holds a value
 * for every control on every page, then hands over to the base binding. The pager is created here
 * and added to this view. Its adapter is a ColoredFormPageAdapter, and this view listens both to
 * page changes and to that adapter.
 */
package com.solrafen.snappii.ui.view.MultiTab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.AbstractMultipageContainerView;
import com.solrafen.snappii.values.SContainerValue;
import com.solrafen.snappii.values.SValueFactory;

/**
 * View of a multi-tab control: one page per tab, the tab titles in a strip above them.
 */
public class SMultiTabView extends AbstractMultipageContainerView<MultiTabControl, SContainerValue> {

    public SMultiTabView(Context context) {
        super(context);
    }

    /**
     * The controls of the pages keep their values in the multi-tab's own value, as a framed form
     * does: a control met for the first time gets a new one.
     */
    @Override
    public void bindContent(SContainerValue value) {
        for (SnappiiPage page : getControl().getPages()) {
            for (Control control : page.getControls()) {
                if (value.getValueByControlId(control.getControlId()) == null) {
                    // New values are built from the container's data-source item with the
                    // container as their parent; existing ones are left as they are, so binding
                    // again keeps what was already entered.
                    value.addControlValue(SValueFactory.createControlValue(control, value.getDatasourceItem(), false, value));
                }
            }
        }
        super.bindContent(value);
    }

    @Override
    protected ViewPager createViewPager() {
        ViewPager viewPager = new ViewPager(getContext());
        // generateViewId gives each pager its own id, so several multi-tabs on one form never
        // share one.
        viewPager.setId(View.generateViewId());
        PagerTabStrip tabStrip = new PagerTabStrip(getContext());
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        stripParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        stripParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
        // Gravity TOP places the tab strip above the pages, inside the pager.
        stripParams.gravity = Gravity.TOP;
        viewPager.addView(tabStrip, stripParams);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return viewPager;
    }

    @Override
    public ColoredFormPageAdapter createPageAdapter(SViewFactory sViewFactory, SContainerValue value) {
        // SIZE_FRAME lays each control out at its frame as it is, and the white background makes
        // the pages opaque over the form.
        ColoredFormPageAdapter adapter = new ColoredFormPageAdapter(getContext(), sViewFactory,
                SnappiiApplication.getInstance().getAppModule().getLayoutBuilder(), getControl().getPages(), value,
                LayoutBuilder.SIZE_FRAME, Color.WHITE);
        adapter.setListener(this);
        return adapter;
    }
}
