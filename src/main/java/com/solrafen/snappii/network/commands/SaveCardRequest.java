/*
 * A command answered with a String. Its builder adds only cmd and the non-null values from
 * param().
 */
package com.solrafen.snappii.network.commands;

/**
 * Request for the saveCard command, sent through NewSnappiiRequestor (which adds appState).
 */
public class SaveCardRequest extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "saveCard";
    }

    public static class Builder extends RequestBuilder<SaveCardRequest> {

        @Override
        protected SaveCardRequest createNewCommand() {
            return new SaveCardRequest();
        }

        @Override
        protected String getAppState() {
            // Null means no appState is sent.
            return null;
        }
    }
}
