/*
 * Shows a non-cancelable progress dialog with a label and either an indeterminate spinner or a bar
 * running from 0 to 100. The setters always store their value and, once onCreateDialog has built
 * the views, also push it to them. Values set before the dialog is created are therefore applied
 * when it is built. The static show method creates the fragment, configures it and adds it to the
 * activity's fragment manager.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.snappii_corp.equipment_inventory_app.R;

public class CustomProgressDialog extends DialogFragment {

    private String label;
    private boolean isIntermediate;
    private int progressPercentage;
    /**
     * Guards the setters: the view fields stay null until onCreateDialog has run.
     */
    private boolean isCreated = false;

    private TextView labelView;
    private ProgressBar nonintermediateprogressBar;
    private ProgressBar intermediateprogressBar;

    public static CustomProgressDialog show(Activity activity, String label, boolean isIntermediate) {
        CustomProgressDialog progressDialog = new CustomProgressDialog();
        progressDialog.setLabel(label);
        progressDialog.setIntermediate(isIntermediate);
        progressDialog.setCancelable(false);
        // The fragment is tagged with the class's simple name.
        progressDialog.show(activity.getFragmentManager(), progressDialog.getClass().getSimpleName());
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_progress_dialog, null);

        labelView = view.findViewById(R.id.label);
        nonintermediateprogressBar = view.findViewById(R.id.nonintermediate_progress_bar);
        // With a maximum of 100 the stored value is the percentage itself: 45 fills 45% of the
        // bar.
        nonintermediateprogressBar.setMax(100);
        intermediateprogressBar = view.findViewById(R.id.intermediate_progress_bar);

        // Must be set before the setters below are replayed; otherwise they would only store their
        // values and leave the views blank.
        isCreated = true;

        setLabel(label);
        setIntermediate(isIntermediate);
        setProgressPercentage(progressPercentage);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();
    }

    public void setIntermediate(boolean isIntermediate) {
        this.isIntermediate = isIntermediate;
        if (isCreated) {
            if (isIntermediate) {
                intermediateprogressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden bar's layout space, so switching modes does not
                // resize the dialog.
                nonintermediateprogressBar.setVisibility(View.INVISIBLE);
            } else {
                intermediateprogressBar.setVisibility(View.INVISIBLE);
                nonintermediateprogressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
        if (isCreated) {
            labelView.setText(label);
        }
    }

    public void setProgressPercentage(int progressPercentage) {
        this.progressPercentage = progressPercentage;
        if (isCreated) {
            // Progress goes to the determinate bar even while it is hidden, so it is current when
            // the mode switches back.
            nonintermediateprogressBar.setProgress(progressPercentage);
        }
    }
}
