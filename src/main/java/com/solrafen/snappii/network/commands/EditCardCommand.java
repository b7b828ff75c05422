/*
 * A command whose answer stays a String. Its builder only contributes cmd and the non-null values
 * passed to param().
 */
package com.solrafen.snappii.network.commands;

/**
 * Request for the editCard command, sent through NewSnappiiRequestor (which adds appState).
 */
public class EditCardCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "editCard";
    }

    public static class Builder extends RequestBuilder<EditCardCommand> {

        @Override
        protected EditCardCommand createNewCommand() {
            return new EditCardCommand();
        }

        @Override
        protected String getAppState() {
            // Null keeps appState out of the built parameters.
            return null;
        }
    }
}
