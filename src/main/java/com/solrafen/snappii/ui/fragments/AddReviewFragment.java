/*
 * Builds the dialog in code, with a five-star bar above a text field. OK hands the rating and the
 * trimmed text to addReview. addReview sends them through the requestor with the signed-in user's
 * id, the business's name and the coordinates of its first address, then runs the callback.
 * setRequestor and setBusiness must be called before OK is tapped, because addReview reads both;
 * the callback is optional. A request failure shows a toast and skips the callback.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

/**
 * Asks the signed-in user for a rating and a text and adds them as a review of the business at
 * its first address; the callback runs once the review is in.
 */
public class AddReviewFragment extends DialogFragment {
    private NewSnappiiRequestor requestor;
    private Business business;
    private Runnable callback;

    public void setRequestor(NewSnappiiRequestor requestor) {
        this.requestor = requestor;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RatingBar rating = new RatingBar(getActivity());
        rating.setNumStars(5);
        // A step of 1 keeps the rating to whole stars, from 0 to 5.
        rating.setStepSize(1);
        EditText text = new EditText(getActivity());
        text.setHint(Utils.getLocalString("reviewHint", "Your review"));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Wrap content keeps the bar at exactly five stars instead of stretching it to the
        // dialog's width.
        layout.addView(rating, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(text);
        return new AlertDialog.Builder(getActivity())
                .setTitle(Utils.getLocalString("addReview", "Add review"))
                .setView(layout)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"),
                        (dialog, which) -> addReview(rating.getRating(), text.getText().toString().trim()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .create();
    }

    private void addReview(float rating, String text) {
        // Only the first address is used; its latitude and longitude are sent with the business
        // name.
        Address address = business.getAddresses().get(0);
        try {
            requestor.addReview(SnappiiApplication.getInstance().getUserInfo().getID(), rating, text,
                    business.getName(), address.getLatitude(), address.getLongitude());
            // Runs only after the request returns without throwing.
            if (callback != null) {
                callback.run();
            }
        } catch (Exception e) {
            // Any exception inside the try ends here, including one from reading the user info: it
            // is logged, then a toast is shown.
            Timber.e(e);
            Toast.makeText(getActivity(), Utils.getLocalString("reviewNotAdded", "The review could not be added"), Toast.LENGTH_LONG).show();
        }
    }
}
