package com.solrafen.snappii.payments;

/**
 * A payment card as the payment forms handle it.
 */
public interface CreditCardImpl {
}
