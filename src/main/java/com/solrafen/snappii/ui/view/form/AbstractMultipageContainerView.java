/*
 * Shows a form container's child controls as pages of a ViewPager. init builds a view factory and,
 * through the subclass hook createViewPager, the pager; bindContent then asks the subclass for a
 * page adapter over the form value and attaches it to that pager. The view queries, state methods
 * and page callbacks rely on both calls having run. Visible views are whatever the adapter has
 * attached, while getAllVisibleControls spans the controls of every page. onDestroyView tells
 * lifecycle-aware views, then drops the adapter, pager and factory; saved state holds only the
 * current page position.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.adapters.BaseFormPageAdapter;
import com.solrafen.snappii.ui.view.MultiTab.ColoredFormPageAdapter;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMultipageContainerView<CONTROL extends ContainerControl, VALUE extends SFormValue>
        extends AbstractContainerView<CONTROL, VALUE> implements ViewPager.OnPageChangeListener, BaseFormPageAdapter.Listener {
    private ColoredFormPageAdapter pagerAdapter;
    private SViewFactory sViewFactory;
    private ViewPager viewPager;

    public AbstractMultipageContainerView(Context context) {
        super(context);
    }

    @Override
    public void init(CONTROL control, double scale) {
        super.init(control, scale);
        NewSnappiiRequestor snappiiRequestor = NewSnappiiRequestor.getSharedInstance();
        sViewFactory = new SViewFactory(getContext(), snappiiRequestor);
        viewPager = createViewPager();
    }

    @Override
    List<SView> getVisibleViews() {
        // Only views the adapter has attached count, so a control on a page not yet created is not
        // found here even though getAllVisibleControls lists it.
        return pagerAdapter.getAttachedViews();
    }

    @Override
    SView getVisibleViewById(final String controlId) {
        List<SView> visibleViews = getVisibleViews();
        if (visibleViews.isEmpty()) {
            return null;
        }

        return Iterables.tryFind(visibleViews, new Predicate<SView>() {
            @Override
            public boolean apply(@Nullable SView view) {
                // Calling equals on controlId means a view whose own control id is null simply
                // does not match.
                return controlId.equals(view.getControlId());
            }
        }).orNull();
    }

    @Override
    List<Control> getAllVisibleControls() {
        List<Control> controls = new ArrayList<>();
        // Walks every page the adapter holds, not only attached ones, so controls on unseen pages
        // are included.
        for (SnappiiPage page : pagerAdapter.getAllPage()) {
            controls.addAll(page.getControls());
        }
        return controls;
    }

    /**
     * Values are looked up in the parent form value by control id, not in this container's value.
     * The method returns without change if either value is null, and skips page controls that have
     * no value there.
     */
    public void enableValueOnPage(SnappiiPage page, boolean enable) {
        VALUE containerValue = getValue();
        if (containerValue == null) {
            return;
        }
        SFormValue rootFormValue = containerValue.getParentValue();
        if (rootFormValue == null) {
            return;
        }
        for (Control pageControl : page.getControls()) {
            SValue value = rootFormValue.getValueByControlId(pageControl.getControlId());
            if (value == null) {
                continue;
            }
            value.setEnabled(enable);
        }
    }

    @Override
    public void bindContent(VALUE value) {
        // init must have run first, since sViewFactory and the pager returned by getViewPager are
        // set there.
        pagerAdapter = createPageAdapter(sViewFactory, value);
        getViewPager().setAdapter(pagerAdapter);
    }

    public abstract ColoredFormPageAdapter createPageAdapter(final SViewFactory sViewFactory, VALUE value);

    protected abstract ViewPager createViewPager();

    @Override
    public void onPageCreationStarted(BaseFormPageAdapter baseFormPageAdapter, int position) {
    }

    @Override
    public void onPageCreated(BaseFormPageAdapter baseFormPageAdapter, int position, FormLayout formLayout) {
        // Hands the inherited overload all attached views plus just the views on the newly created
        // page.
        onPageCreated(baseFormPageAdapter.getAttachedViews(), baseFormPageAdapter.getViewsOnPage(position));
    }

    @Override
    public void onDestroyView() {
        // Without an adapter (not bound yet, or already destroyed) there are no views to tell.
        List<SView> controls = pagerAdapter != null ? pagerAdapter.getAttachedViews() : Collections.<SView>emptyList();
        for (SView sView : controls) {
            if (sView instanceof ViewLifecycleListener) {
                ((ViewLifecycleListener) sView).onDestroyView();
            }
        }
        // The adapter's listener and form value are cleared before it is dropped, so it keeps no
        // reference to this view or its value.
        if (pagerAdapter != null) {
            pagerAdapter.setListener(null);
            pagerAdapter.setFormValue(null);
            pagerAdapter = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        sViewFactory = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setSButtonClickListener(final SButtonListener listener) {
        super.setSButtonClickListener(listener);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ColoredFormPageAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public Serializable getState() {
        MultipageContainerState state = new MultipageContainerState();

        // Needs the pager, so this only works between init and onDestroyView.
        state.currentPagePosition = getViewPager().getCurrentItem();

        return state;
    }

    @Override
    public void loadState(Serializable state) {
        // Other state types are ignored; a saved position is applied as stored.
        if (state instanceof MultipageContainerState) {
            getViewPager().setCurrentItem(((MultipageContainerState) state).currentPagePosition);
        }
    }

    /**
     * The fixed serialVersionUID keeps saved states readable as long as the field layout stays
     * compatible.
     */
    public static class MultipageContainerState extends ContainerState {
        private static final long serialVersionUID = 3532804091116788077L;

        int currentPagePosition;
    }
}
