/*
 * A command with a plain String answer. Its builder adds nothing of its own, so the request
 * carries cmd plus any non-null param() values.
 */
package com.solrafen.snappii.network.commands;

/**
 * Request for the deleteSavedCard command, sent through NewSnappiiRequestor (which adds appState).
 */
public class DeleteSavedCardCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "deleteSavedCard";
    }

    public static class Builder extends RequestBuilder<DeleteSavedCardCommand> {

        @Override
        protected DeleteSavedCardCommand createNewCommand() {
            return new DeleteSavedCardCommand();
        }

        @Override
        protected String getAppState() {
            // Returning null means build() sends no appState.
            return null;
        }
    }
}
