/*
 * Loads a nearby button's categories from the server into the list screen and, on a tap, opens the
 * business list for that category.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Category;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SBusinessListValue;
import com.solrafen.snappii.values.SListCategoriesValue;

import java.io.IOException;

/**
 * The categories of a nearby button; a category opens the list of its businesses
 * ("nearby-bisiness-list", the control the button holds).
 */
public class SNearbyCategoriesView extends SListScreenView<SListCategoriesValue, Category> {
    private final NewSnappiiRequestor requestor;

    public SNearbyCategoriesView(Context context, String controlId, NewSnappiiRequestor requestor) {
        super(context, controlId);
        this.requestor = requestor;
    }

    @Override
    protected void load(SListCategoriesValue value) {
        try {
            // The list handler shows the categories that come back, the "no categories" text when
            // there are none, or the error text when the request fails.
            requestor.getNearbyCategories(getControlId(), SnappiiApplication.getConfig().getAppDbId(),
                    listHandler(Utils.getLocalString("noCategories", "No categories"), Utils.getLocalString("loadingError", "Could not load")));
        } catch (IOException e) {
            // A request that throws before it is sent shows the same error text, through a handler
            // built just for this.
            listHandler("", Utils.getLocalString("loadingError", "Could not load")).onError(e);
        }
    }

    @Override
    protected String getTitle(Category item) {
        return item.getName();
    }

    @Override
    protected void onItemClick(Category item) {
        SBusinessListValue list = new SBusinessListValue();
        list.setControlId("nearby-bisiness-list");
        // The category id becomes the list's query, and the form opens under this button's control
        // id.
        list.setQuery(item.getId());
        openForm(getControlId(), list);
    }
}
