/*
 * Turns navigation transitions into fragment changes on one activity. A Back or Forward builds an
 * argument Bundle for a new FormFragment, which is swapped into the content container under the
 * tag "mainFragment". A Save is handed to the current form's save along with its executor. The
 * activity is held weakly, and every path that touches it returns early when it is gone or
 * finishing. An optional callback is told just before each fragment transaction is built and
 * committed.
 */
package com.solrafen.snappii.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.navigation.transaction.Back;
import com.solrafen.snappii.navigation.transaction.Forward;
import com.solrafen.snappii.navigation.transaction.Save;
import com.solrafen.snappii.navigation.transaction.Transition;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.view.form.FormView;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class AppDispatcher implements Dispatcher {
    /**
     * Because the reference is weak, the dispatcher does not keep the activity alive. Each use
     * re-reads it and checks for null.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Null means no notification is sent.
     */
    private TransactionCallback callback = null;

    public AppDispatcher(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setCallback(TransactionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dispatch(Transition transition) {
        if (transition instanceof Back) {
            Back back = (Back) transition;
            back(back.from, back.to, back.saveFormResultToBundle);
        } else if (transition instanceof Forward) {
            Forward forward = (Forward) transition;
            forward(forward.from, forward.to);
        } else if (transition instanceof Save) {
            backTo((Save) transition);
        } else {
            // Any other transition type is only logged, and nothing changes on screen.
            Timber.e("Transition is wrong");
        }
    }

    /**
     * The executor is passed to the form fragment's saveFormData. If the lookup, cast or save
     * throws, the executor is run directly instead, so its action still happens. For example, a
     * null dereference when no fragment is tagged "mainFragment" takes this path.
     */
    private void backTo(Executor executor) {
        if (activityRef.get() == null) return;

        Activity activity = activityRef.get();
        if (activity.isFinishing()) {
            return;
        }

        try {
            FormFragment formFragment = (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
            formFragment.saveFormData(executor);
        } catch (Exception e) {
            Timber.e(e);
            executor.execute();
        }
    }

    /**
     * The outgoing item's state is first read from the fragment now on screen and stored on that
     * item through setState. oldItem is null for a root reset, and then nothing is captured.
     */
    private void forward(NavigationStackItem oldItem, NavigationStackItem newItem) {
        if (oldItem != null) {
            oldItem.setState(getState());
        }
        Direction direction = Direction.FORWARD;
        String controlId = newItem.formValue.getControlId();
        // An empty extras bundle is treated as absent, so start_arguments is only added when it
        // holds something.
        Bundle extras = newItem.extras != null && !newItem.extras.isEmpty() ? newItem.extras : null;
        Bundle options = createStartFragmentOptions(direction, controlId, null, newItem.action, newItem.formState, extras);
        performChange(direction, options);
    }

    private void back(NavigationStackItem oldItem, NavigationStackItem newItem, boolean saveFormResultToBundle) {
        Direction direction = Direction.BACKWARD;
        String controlId = newItem.formValue.getControlId();
        FormView.State state = newItem.formState;
        Bundle extras = newItem.extras != null && !newItem.extras.isEmpty() ? newItem.extras : null;
        // Unlike forward, action_from is set here, to the popped item's action.
        Bundle options = createStartFragmentOptions(direction, controlId, oldItem.action, newItem.action, newItem.formState, extras);

        // pass the popped form's value back as the result
        if (oldItem.isForResult && saveFormResultToBundle) {
            options.putSerializable("formResult", oldItem.formValue);
            if (oldItem.extras != null && !oldItem.extras.isEmpty()) {
                options.putBundle("returned_start_arguments", oldItem.extras);
            }
        }

        if (state != null) {
            options.putSerializable("mainSaveState", state);
        }
        performChange(direction, options);
    }

    /**
     * Returns null when the activity is gone or finishing, or when reading the fragment's state
     * throws, for example because no fragment is tagged "mainFragment".
     */
    private FormView.State getState() {
        if (activityRef.get() == null) return null;

        Activity activity = activityRef.get();
        if (activity.isFinishing()) {
            return null;
        }
        FormView.State mainFormState = null;
        try {
            FormFragment formFragment = (FormFragment) activity.getFragmentManager().findFragmentByTag("mainFragment");
            mainFormState = formFragment.getFormState();
        } catch (Exception e) {
            Timber.e(e);
        }
        return mainFormState;
    }

    /**
     * Null from, to or state values are stored as null entries, so the keys are present either
     * way.
     */
    private Bundle createStartFragmentOptions(Direction direction, String controlId, NavigationAction from, NavigationAction to, FormView.State state, Bundle extras) {
        Bundle options = new Bundle();
        options.putString("controlId", controlId);
        options.putSerializable("action_from", from);
        options.putSerializable("action_to", to);
        options.putSerializable("navigationDirection", direction);
        options.putSerializable("mainSaveState", state);
        if (extras != null) options.putBundle("start_arguments", extras);
        return options;
    }

    /**
     * The fragment is created before the activity check and is simply dropped if the activity is
     * gone or finishing.
     */
    private void performChange(Direction direction, Bundle options) {
        Fragment newFragment = new FormFragment();
        newFragment.setArguments(options);

        if (activityRef.get() == null) return;

        Activity activity = activityRef.get();
        if (activity.isFinishing()) return;
        if (callback != null) {
            callback.onTransactionCompleted();
        }
        try {
            FragmentManager fromFragmentManager = activity.getFragmentManager();
            FragmentTransaction fromTransaction = fromFragmentManager.beginTransaction();
            switch (direction) {
                case FORWARD:
                    fromTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
                    break;
                default:
                    fromTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
            }
            // The first form is added and later ones replace it, always under the same tag.
            // getState and backTo find the current form through that tag.
            if (fromFragmentManager.findFragmentByTag("mainFragment") == null) {
                fromTransaction.add(R.id.app_content, newFragment, "mainFragment");
            } else {
                fromTransaction.replace(R.id.app_content, newFragment, "mainFragment");
            }
            // commit can throw IllegalStateException once the activity has saved its instance
            // state. The catch logs it, and the change is then not applied.
            fromTransaction.commit();
        } catch (java.lang.Exception e) {
            Timber.e(e);
        }
    }
}
