/*
 * A command whose answer is kept as an unparsed String. Its builder has no setters of its own, so
 * build() fills only cmd and the values given through param().
 */
package com.solrafen.snappii.network.commands;

/**
 * Request for the customListOperation command, sent through NewSnappiiRequestor (which adds appState).
 */
public class CustomListOperationCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "customListOperation";
    }

    public static class Builder extends RequestBuilder<CustomListOperationCommand> {

        @Override
        protected CustomListOperationCommand createNewCommand() {
            return new CustomListOperationCommand();
        }

        @Override
        protected String getAppState() {
            // Null keeps appState out of the parameters this builder creates.
            return null;
        }
    }
}
