/*
 * Turns forward transitions that point at a login control into a fragment swap. It looks up the
 * control named by the transition's form value in the app config, builds a login and signup form
 * fragment for it, and replaces the contents of the given container with a slide animation, adding
 * the step to the back stack. The activity is held weakly, so dispatch quietly does nothing once
 * the activity is gone or finishing.
 */
package com.solrafen.snappii.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.navigation.transaction.Forward;
import com.solrafen.snappii.navigation.transaction.Transition;
import com.solrafen.snappii.ui.fragments.CustomLoginSignupFormFragment;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SettingsDispatcher implements Dispatcher {

    /**
     * Weak so that the dispatcher does not keep a destroyed activity alive; every use re-reads it
     * and returns when it has been cleared.
     */
    private WeakReference<Activity> fragmentActivityRef;
    private int containerId;

    public SettingsDispatcher(Activity fragmentActivity, int containerId) {
        this.containerId = containerId;
        fragmentActivityRef = new WeakReference<>(fragmentActivity);
    }

    @Override
    public void dispatch(Transition transition) {
        // Back and other non-forward transitions are ignored, as are forward targets whose control
        // is not a login control.
        if (!(transition instanceof Forward)) {
            return;
        }
        Forward forward = ((Forward) transition);
        String controlId = forward.to.formValue.getControlId();
        Control control = SnappiiApplication.getConfig().getControlById(controlId);
        if (control instanceof LoginControl) {
            Fragment settingsFragment = CustomLoginSignupFormFragment.create(controlId);
            if (fragmentActivityRef.get() == null) {
                return;
            }
            if(fragmentActivityRef.get().isFinishing()) {
                return;
            }
            try {
                FragmentManager fm = fragmentActivityRef.get().getFragmentManager();
                // Both the old and the new fragment use the tag "settingsFragment", so the
                // back-stack entry is named after the class of whatever fragment currently holds
                // that tag, or after the new fragment's class when none does.
                Fragment oldF = fm.findFragmentByTag("settingsFragment");
                String stackName = oldF != null ? oldF.getClass().getName() : settingsFragment.getClass().getName();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                ft.addToBackStack(stackName);
                ft.replace(containerId, settingsFragment, "settingsFragment");
                ft.commit();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }
}
