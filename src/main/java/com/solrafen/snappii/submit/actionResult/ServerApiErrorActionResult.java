package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.SnappiiApiException;

/**
 * An action the server answered with an error.
 */
public class ServerApiErrorActionResult extends ActionResult {

    /**
     * Always a failure, with the server's error message as its text.
     */
    public ServerApiErrorActionResult(SnappiiApiException e) {
        super(false);
        setResult(e.getMessage());
    }
}
