package com.solrafen.snappii.ui.view.MultiTab;

import android.content.Context;

import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.adapters.BaseFormPageAdapter;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.FormLayout;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

/**
 * Page adapter whose pages are painted in one background colour (the pages of a multi-tab sit
 * over the form, so they carry their own background).
 */
public class ColoredFormPageAdapter extends BaseFormPageAdapter {
    /**
     * The colour is an ARGB int, such as Color.WHITE.
     */
    private final int backgroundColor;

    public ColoredFormPageAdapter(Context context, SViewFactory sViewFactory, LayoutBuilder layoutBuilder,
                                  List<SnappiiPage> pages, SFormValue formValue, int sizeSpec, int backgroundColor) {
        super(context, sViewFactory, layoutBuilder, pages, formValue, sizeSpec);
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected FormLayout createPage(int position) {
        // The base adapter builds the page first, and the colour set afterwards replaces any
        // background it gave.
        FormLayout page = super.createPage(position);
        page.setBackgroundColor(backgroundColor);
        return page;
    }
}
