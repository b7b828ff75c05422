/*
 * Holds purchase settings: products and subscriptions keyed by id, free-submission limits, a
 * registration flag and contact details. All of these are filled through setters after the
 * no-argument constructor. The id getters return copies of the key sets, and return null rather
 * than an empty set until the matching map has been set.
 */
package com.solrafen.snappii.iap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchaseConfig {

    public static class Product {
        private String id;
        private boolean isAvailable;

        public Product(String id, boolean isAvailable) {
            this.id = id;
            this.isAvailable = isAvailable;
        }
    }

    public static class Subscription {
        private String id;
        private String type;
        private boolean isAvailable;

        public Subscription(String type, String id, boolean isAvailable) {
            this.id = id;
            this.type = type;
            this.isAvailable = isAvailable;
        }

        public String getType() {
            return type;
        }

        public boolean isAvailable() {
            return isAvailable;
        }
    }

    private Map<String, Product> products;
    private Map<String, Subscription> subscriptions;
    /**
     * Boxed, so it stays null until set, unlike enforceRegistration, which defaults to false.
     */
    private Integer maxFreeSubmissions;
    private String freeSubmissionRate;
    private boolean enforceRegistration;
    private String email;
    private String phone;

    public PurchaseConfig() {
    }

    public void setMaxFreeSubmissions(Integer maxFreeSubmissions) {
        this.maxFreeSubmissions = maxFreeSubmissions;
    }

    public void setFreeSubmissionRate(String freeSubmissionRate) {
        this.freeSubmissionRate = freeSubmissionRate;
    }

    public void setEnforceRegistration(boolean enforceRegistration) {
        this.enforceRegistration = enforceRegistration;
    }

    public boolean isEnforceRegistration() {
        return this.enforceRegistration;
    }

    public void setProducts(Map<String, Product> products) {
        this.products = products;
    }

    /**
     * Changes to the returned set never reach the stored map, since the keys are copied into a new
     * HashSet.
     */
    public Set<String> getAllProductIds() {
        return this.products != null ? new HashSet<>(this.products.keySet()) : null;
    }

    /**
     * Unlike the id getters, this returns the stored map itself, not a copy.
     */
    public Map<String, Subscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Returns null both when no subscriptions are set and when the id is not among them.
     */
    public Subscription getSubscription(String id) {
        return subscriptions != null ? subscriptions.get(id) : null;
    }

    public Set<String> getAllSubscriptionIds() {
        return subscriptions != null ? new HashSet<>(this.subscriptions.keySet()) : null;
    }

    public void setSubscriptions(Map<String, Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
