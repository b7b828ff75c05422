package com.solrafen.snappii.config.controls;

/**
 * A control whose value is a part of a payment card ("cardNumber", "code", "expirationMonth",
 * "expirationYear"), or "_dontuse_".
 */
public interface HasPaymentField {
    /**
     * Implementations return one of the names above. The interface itself checks nothing.
     */
    String getPaymentFieldType();
}
