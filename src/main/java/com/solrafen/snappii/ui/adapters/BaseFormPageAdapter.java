/*
 * Builds form pages on demand for a ViewPager. The pager calls instantiateItem for pages as they
 * come into range and destroyItem as they leave. For each page the adapter creates a FormLayout,
 * fills it with an SView per control using the current formValue, and keeps it in attachedPages by
 * position until the page is destroyed. getAttachedViews and getViewsOnPage read only that map, so
 * pages never built or already released contribute no views. Subclasses can supply another
 * FormLayout through createPage.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.FormLayout;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes a FormLayout for each page of a form or container when the pager shows it; the views of
 * pages the pager has let go are not attached.
 */
public class BaseFormPageAdapter extends PagerAdapter {

    public interface Listener {
        void onPageCreationStarted(BaseFormPageAdapter baseFormPageAdapter, int position);

        void onPageCreated(BaseFormPageAdapter baseFormPageAdapter, int position, FormLayout formLayout);
    }

    private final Context context;
    private final SViewFactory sViewFactory;
    private final LayoutBuilder layoutBuilder;
    private final List<SnappiiPage> pages;
    private final int sizeSpec;
    /**
     * Keyed by page position, this map holds only pages that are currently in the container.
     */
    private final SparseArray<FormLayout> attachedPages = new SparseArray<>();
    /**
     * Not final: setFormValue changes the value used for pages built afterwards. Pages already
     * built keep the views they were made with.
     */
    private SFormValue formValue;
    private Listener listener;

    public BaseFormPageAdapter(Context context, SViewFactory sViewFactory, LayoutBuilder layoutBuilder,
                               List<SnappiiPage> pages, SFormValue formValue, int sizeSpec) {
        this.context = context;
        this.sViewFactory = sViewFactory;
        this.layoutBuilder = layoutBuilder;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.pages = pages != null ? pages : Collections.<SnappiiPage>emptyList();
        this.formValue = formValue;
        this.sizeSpec = sizeSpec;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (listener != null) {
            // The listener hears of the page before any of its views is created, and again once
            // the page is in the container.
            listener.onPageCreationStarted(this, position);
        }
        FormLayout formLayout = createPage(position);
        for (Control control : pages.get(position).getControls()) {
            SView view = sViewFactory.createView(control, formValue);
            // Controls for which the factory returns null are skipped, so the page holds fewer
            // views than controls.
            if (view != null) {
                formLayout.addView(view, control, sizeSpec);
            }
        }
        container.addView(formLayout);
        attachedPages.put(position, formLayout);
        if (listener != null) {
            listener.onPageCreated(this, position, formLayout);
        }
        // Returning the layout itself is what lets isViewFromObject be a simple identity check.
        return formLayout;
    }

    protected FormLayout createPage(int position) {
        return new FormLayout(context, layoutBuilder);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Removing the entry keeps destroyed pages out of getAttachedViews and getViewsOnPage.
        attachedPages.remove(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    public List<SView> getAttachedViews() {
        List<SView> views = new ArrayList<>();
        for (int i = 0; i < attachedPages.size(); i++) {
            // SparseArray iterates keys in ascending order, so views come page by page in page
            // order.
            views.addAll(attachedPages.valueAt(i).getViews());
        }
        return views;
    }

    public List<SView> getViewsOnPage(int position) {
        FormLayout page = attachedPages.get(position);
        // An empty list is returned for a page that was never built or has been destroyed.
        return page != null ? page.getViews() : Collections.<SView>emptyList();
    }

    public List<SnappiiPage> getAllPage() {
        // Returns the list given to the constructor, or the shared empty list when that was null.
        return pages;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }
}
