/*
 * Collects values from views that supply them asynchronously and signals once all have answered.
 * Views implementing LazyView are picked out and each is asked for its value. Received non-null
 * values are added to the shared form value, and the callback runs once the list of outstanding
 * views becomes empty. When no view is lazy, the callback runs immediately.
 */
package com.solrafen.snappii.utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.solrafen.snappii.interfaces.LazyView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LazyViewsProcessor {

    public static void process(List<SView> elements, final SFormValue formValue,
            final Runnable processCallback) {
        if (processCallback == null) {
            throw new IllegalArgumentException("ProcessCallback can not be null");
        }

        // Collections2.filter returns a live filtered view, so it is filtered again on each
        // iteration below.
        Collection<SView> lazyViews = Collections2.filter(elements,
                new Predicate<SView>() {
                    @Override
                    public boolean apply(SView view) {
                        return view instanceof LazyView;
                    }
                });

        if (lazyViews.isEmpty()) {
            processCallback.run();
        }

        // The whole pending list is filled before any request goes out, so a view that answers at
        // once cannot empty the list while other views are still unasked.
        final List<LazyView> pendedValueRequests = new ArrayList<LazyView>();
        for (SView lv : lazyViews) {
            pendedValueRequests.add((LazyView) lv);
        }

        for(SView view : lazyViews) {
            final LazyView lazyView = (LazyView) view;

            lazyView.getLazyValue(new LazyView.LazyValueCallback() {
                // Holds the view only weakly; it is removed from the pending list only while it is
                // still reachable.
                private WeakReference<LazyView> viewReference = new WeakReference<LazyView>(lazyView);
                @Override
                public void onValueReceived(SValue value) {
                    if (value != null) {
                        formValue.addControlValue(value);
                    }

                    // Guarded because callbacks may arrive on different threads; emptiness is
                    // read under the same lock, so only the callback that empties it goes on.
                    boolean last;
                    synchronized (pendedValueRequests) {
                        if (viewReference.get() != null)
                            pendedValueRequests.remove(viewReference.get());
                        last = pendedValueRequests.isEmpty();
                    }

                    if (last) {
                        if (processCallback != null) {
                            processCallback.run();
                        }
                    }
                }
            });
        }
    }
}
