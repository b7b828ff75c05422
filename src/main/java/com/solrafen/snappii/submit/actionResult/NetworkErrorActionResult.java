package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.NetworkException;

/**
 * An action that could not reach the server.
 */
public class NetworkErrorActionResult extends ActionResult {

    public static NetworkErrorActionResult from(NetworkException e) {
        NetworkErrorActionResult result = new NetworkErrorActionResult();
        result.setSuccess(false);
        result.setResult(e.getMessage());
        return result;
    }
}
