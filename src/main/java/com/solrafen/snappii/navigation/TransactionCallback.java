package com.solrafen.snappii.navigation;

/**
 * Told when the dispatcher is about to show another form.
 */
public interface TransactionCallback {
    /**
     * Called before the next form is shown, not after it appears.
     */
    void onTransactionCompleted();
}
