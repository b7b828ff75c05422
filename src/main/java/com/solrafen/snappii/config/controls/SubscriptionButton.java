/*
 * Carries one product id, set and read through accessors, on top of the base button settings.
 */
package com.solrafen.snappii.config.controls;

public class SubscriptionButton extends SnappiiButton {
    private String productId;

    public SubscriptionButton() {
    }

    public SubscriptionButton(SnappiiButton button) {
        super(button);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
