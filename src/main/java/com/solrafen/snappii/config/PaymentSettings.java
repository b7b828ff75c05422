package com.solrafen.snappii.config;

/**
 * How the app takes payments ("paymentSettings"), read by Gson.
 */
public class PaymentSettings {
    private String currency;
    private String publishableKey;
}
