/*
 * Builds a FormView for the control whose id create() stored in the arguments, gives it a fresh
 * form value for that control and hosts it in a FormViewLayout. Use create() to make the fragment,
 * because onCreateView reads the id from the arguments. onDestroyView passes the teardown to the
 * form view before the fragment's own.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.ui.view.form.FormViewLayout;
import com.solrafen.snappii.values.SFormValue;

/**
 * Shows an app-defined login or sign-up form inside the settings screen.
 */
public class CustomLoginSignupFormFragment extends Fragment {
    private static final String ARG_CONTROL_ID = "controlId";

    private FormView formView;

    public static CustomLoginSignupFormFragment create(String controlId) {
        CustomLoginSignupFormFragment fragment = new CustomLoginSignupFormFragment();
        Bundle args = new Bundle();
        // Arguments survive the framework recreating the fragment, which fields set in a
        // constructor would not.
        args.putString(ARG_CONTROL_ID, controlId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String controlId = getArguments().getString(ARG_CONTROL_ID);
        // Looks the control up in the app config by the stored id.
        Control control = SnappiiApplication.getConfig().getControlById(controlId);
        FormViewLayout layout = new FormViewLayout(getActivity());
        formView = new FormView(getActivity());
        // A fixed id lets the framework match this view when it saves and restores view state.
        formView.setId(R.id.form_view);
        formView.init(control, 1);
        // A new value keyed by the control id, so the form starts from a fresh value each time the
        // view is built.
        formView.setValue(new SFormValue(controlId));
        layout.addView(formView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Null when the view was never created.
        if (formView != null) {
            formView.onDestroyView();
        }
        super.onDestroyView();
    }
}
