/*
 * Builds rows in code as a vertical stack whose three children, in a fixed order, are the
 * author-and-date line, a small rating bar and the review text. getView reuses a recycled row and
 * reaches each child by its index.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solrafen.snappii.ui.view.BusinessReviews;

import java.util.List;

/**
 * The rows of a review list: who wrote it and when, the stars, and the text.
 */
public class ReviewArrayAdapter extends ArrayAdapter<BusinessReviews.Review> {

    public ReviewArrayAdapter(Context context, List<BusinessReviews.Review> reviews) {
        // Resource id 0 because rows are built in getView; the given list is the adapter's backing
        // data.
        super(context, 0, reviews);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always rows built below, so this cast and the child indexes hold.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(getContext()));
            row.addView(new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall));
            row.addView(new TextView(getContext()));
        }
        // Child 0 shows the user name and the date joined by a comma and a space.
        BusinessReviews.Review review = getItem(position);
        ((TextView) row.getChildAt(0)).setText(review.getUserName() + ", " + review.getDate());
        ((RatingBar) row.getChildAt(1)).setRating(review.getRating());
        ((TextView) row.getChildAt(2)).setText(review.getText());
        return row;
    }
}
