/*
 * Checks that views and dialogs find the app's resources: the progress dialog's layout and ids,
 * the way FormViewLayout stacks an extra view above the form, and the custom required state. Each
 * test builds its own activity and views and asserts on looked-up ids or laid-out positions.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.ui.view.form.FormViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The app's resources as its views use them. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void progressDialogShowsItsLayoutWithTheLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomProgressDialog dialog = CustomProgressDialog.show(activity, "Loading", false);
        // Lets the dialog's showing finish on the main looper before its window is inspected.
        ShadowLooper.idleMainLooper();
        View content = dialog.getDialog().getWindow().getDecorView();

        assertEquals("Loading", ((TextView) content.findViewById(R.id.label)).getText().toString());
        // With false as the last argument to show, the non-intermediate bar is visible and the
        // intermediate one stays invisible, keeping its space in the layout.
        assertEquals(View.VISIBLE, content.findViewById(R.id.nonintermediate_progress_bar).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(R.id.intermediate_progress_bar).getVisibility());
    }

    @Test
    public void formViewLayoutPutsTheFormBelowTheAdditionalView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormViewLayout layout = new FormViewLayout(activity);
        View form = new View(activity);
        // The form is recognised by this id. The other child, which lacks it, is laid out above
        // the form.
        form.setId(R.id.form_view);
        View banner = new View(activity);
        // Added first yet placed below the banner, so the order comes from the id, not from the
        // order in which views are added.
        layout.addView(form, new MarginLayoutParams(300, 200));
        layout.addView(banner, new MarginLayoutParams(100, 40));

        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 500);

        assertEquals(0, banner.getTop());
        // The form's top equals the banner's 40-pixel height.
        assertEquals(40, form.getTop());
        assertSame(form, layout.findViewById(R.id.form_view));

        // the form also goes below the banner's margins, which the measured height counts
        ((MarginLayoutParams) banner.getLayoutParams()).setMargins(0, 5, 0, 5);
        banner.requestLayout();
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 500);
        // With margins of 5 above and 5 below, the banner starts at 5 and the form at 5 + 40 + 5 =
        // 50.
        assertEquals(5, banner.getTop());
        assertEquals(50, form.getTop());
    }

    @Test
    public void requiredStateIsTheAttributeTheViewsBuildFrom() {
        // The first entry of the required state set is the state_required attribute from the app's
        // resources.
        assertEquals(R.attr.state_required, CustomViewStates.REQUIRED_STATE_SET[0]);
    }
}
