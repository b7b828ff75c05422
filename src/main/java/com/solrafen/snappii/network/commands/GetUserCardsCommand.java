/*
 * A command with a String answer. Its builder has no fields, so the request is cmd plus the
 * non-null param() values.
 */
package com.solrafen.snappii.network.commands;

/**
 * Request for the getUserCards command, sent through NewSnappiiRequestor (which adds appState).
 */
public class GetUserCardsCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "getUserCards";
    }

    public static class Builder extends RequestBuilder<GetUserCardsCommand> {

        @Override
        protected GetUserCardsCommand createNewCommand() {
            return new GetUserCardsCommand();
        }

        @Override
        protected String getAppState() {
            // Null means build() adds no appState.
            return null;
        }
    }
}
