/*
 * Shows the reviews of one business with their average rating and lets a logged-in user add a
 * review. setValue stores an SBusinessValue and starts refreshReviewList. That method runs
 * loadReviews on an io thread to gather every page of reviews for the business's first address,
 * then fills the list adapter and rating bar on the main thread. The add button opens
 * AddReviewFragment with the stored requestor and business, and its callback reloads the list
 * after a review is added; without a login it shows only a message dialog.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.ReviewListControl;
import com.solrafen.snappii.database.JsonResponseParser;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.adapters.ReviewArrayAdapter;
import com.solrafen.snappii.ui.fragments.AddReviewFragment;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessValue;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Widget that contains controls required to display user reviews.
 */
public class ReviewListView extends LinearLayout implements SView<SBusinessValue> {

    private String controlId;

    ListView reviewListView;
    RatingBar averageRatingBar;
    TextView averageRatingLabel;
    Button addReviewButton;

    private SBusinessValue value;
    /**
     * Passed only to AddReviewFragment; loadReviews calls NewSnappiiRequestor.getSharedInstance()
     * instead.
     */
    private NewSnappiiRequestor requestor;

    /**
     * The control id comes from the config control with id "review-list", so each view made here
     * takes that control's id.
     */
    public static SView createView(Context context, NewSnappiiRequestor requestor) {
        ReviewListView view = new ReviewListView(context);
        ReviewListControl reviewListControl = SnappiiApplication.getConfig().getControlById("review-list");
        view.setControlId(reviewListControl.getControlId());
        view.setRequestor(requestor);
        return view;
    }

    public ReviewListView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.review_layout, this);
        reviewListView = findViewById(R.id.review_list);
        // The list view switches to review_list_empty_view while its adapter has no items.
        reviewListView.setEmptyView(findViewById(R.id.review_list_empty_view));
        averageRatingBar = findViewById(R.id.review_avg_rating);
        averageRatingLabel = findViewById(R.id.review_avg_rating_txt);
        averageRatingLabel.setText(Utils.getLocalString("reviewAvgRating", "Average rating:"));
        addReviewButton = findViewById(R.id.btn_add_review);

        addReviewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserLoginInfo loginInfo = SnappiiApplication.getInstance().getUserInfo();
                AddReviewFragment addReviewFragment;
                // A user counts as logged in only when the login info is non-null and is not
                // UserLoginInfo.EMPTY_USER.
                if (null != loginInfo && loginInfo != UserLoginInfo.EMPTY_USER) {

                    addReviewFragment = new AddReviewFragment();
                    addReviewFragment.setRequestor(requestor);
                    // setValue must have been called before a click, since the business is read
                    // from value here.
                    addReviewFragment.setBusiness(value.getBusiness());
                    addReviewFragment.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            refreshReviewList();
                        }
                    });
                    // The view's context must be an Activity for this cast to work.
                    addReviewFragment.show(((Activity) getContext()).getFragmentManager(), "add_review_fragment");

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(Utils.getLocalString("loginFieldsHeader"))
                            .setPositiveButton(Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }


    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public SBusinessValue getValue() {
        return value;
    }

    /**
     * Setting a value reloads reviews at once. loadReviews runs its network requests on an io
     * thread and the list is filled on the main thread.
     */
    @Override
    public void setValue(SBusinessValue value) {
        this.value = value;
        refreshReviewList();
    }

    private void refreshReviewList() {
        // The business is read once here, so a load already running keeps the business it started
        // with even if setValue is called again.
        Business business = value.getBusiness();
        // no reviews can be loaded for a business without addresses: the Maybe then ends empty
        Maybe.fromCallable(() -> loadReviews(business))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // loadReviews catches its own exceptions, so the result may hold only the
                    // pages gathered before a failure.
                    reviewListView.setAdapter(new ReviewArrayAdapter(getContext(), result.getReviews()));
                    averageRatingBar.setRating((float) (result.getAverageRating()));
                });
    }

    /**
     * Returns null when the business has no address, because reviews are requested by the first
     * address's latitude and longitude together with the business name. On any exception it logs
     * it and returns whatever was gathered so far.
     */
    public static BusinessReviews loadReviews(Business business) {
        if (business.getAddresses().isEmpty()) {
            return null;
        }
        BusinessReviews result = null;
        try {
            Address address = business.getAddresses().get(0);
            int page = 0;
            result = new BusinessReviews();
            result.setReviews(new ArrayList<>());
            BusinessReviews pageResult;
            // Pages from 0 until the gathered count reaches the reported total, or a page brings
            // no reviews. The average rating and total come from the last page.
            do {
                pageResult = JsonResponseParser.parseReviews(NewSnappiiRequestor.getSharedInstance()
                        .getReviews(business.getName(), address.getLatitude(), address.getLongitude(), page));
                result.setAverageRating(pageResult.getAverageRating());
                result.setTotalReviews(pageResult.getTotalReviews());
                result.getReviews().addAll(pageResult.getReviews());
                // Example: a reported total of 25 with pages of 10 gives 10, then 20, then 25
                // reviews over pages 0 to 2. The loop then stops because 25 is not greater than
                // 25.
                page++;

            } while (!pageResult.getReviews().isEmpty() && result.getTotalReviews() > result.getReviews().size());
        } catch (Exception e) {
            Timber.e(e, "on load");
        }
        return result;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        //unused
    }

    @Override
    public boolean isViewEnabled() {
        return this.isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        this.setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visibility) {
        ViewUtils.setVisible(this, visibility);
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    public void setRequestor(NewSnappiiRequestor requestor) {
        this.requestor = requestor;
    }
}
