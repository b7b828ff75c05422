/*
 * Data holder for a page of reviews, filled through its setters. Review exposes getters only, and
 * no code in this class sets its fields.
 */
package com.solrafen.snappii.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a business's reviews, with the number of all its reviews and their average rating.
 */
public class BusinessReviews {
    /**
     * Starts as an empty list, so getReviews returns null only if setReviews was given null.
     */
    private List<Review> reviews = new ArrayList<>();
    /**
     * Counts all of the business's reviews, so it can exceed reviews.size() for one page.
     */
    private int totalReviews;
    private double averageRating;

    public List<Review> getReviews() {
        return reviews;
    }

    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public void setTotalReviews(int totalReviews) {
        this.totalReviews = totalReviews;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    /**
     * One user's review.
     */
    public static class Review {
        private String userName;
        private float rating;
        private String text;
        private String date;

        public String getUserName() {
            return userName;
        }

        public float getRating() {
            return rating;
        }

        public String getText() {
            return text;
        }

        public String getDate() {
            return date;
        }
    }
}
