package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.network.exceptions.NetworkException;

import org.apache.commons.lang3.exception.ExceptionUtils;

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

    /**
     * The result of an action that failed with e: this kind when a network failure caused it.
     */
    public static ActionResult of(Exception e) {
        // Searches e and its causes, so a network failure wrapped in another exception still
        // counts; -1 means none was found.
        int network = ExceptionUtils.indexOfType(e, NetworkException.class);
        if (network >= 0) {
            return from((NetworkException) ExceptionUtils.getThrowableList(e).get(network));
        }
        // Any other failure becomes a plain failed result with e's message.
        ActionResult result = new ActionResult(false);
        result.setResult(e.getMessage());
        return result;
    }
}
