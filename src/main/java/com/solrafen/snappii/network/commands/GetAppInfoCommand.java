package com.solrafen.snappii.network.commands;

/**
 * Request for the getAppInfo command, sent through NewSnappiiRequestor (which adds appState).
 */
public class GetAppInfoCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "getAppInfo";
    }

    public static class Builder extends RequestBuilder<GetAppInfoCommand> {

        @Override
        protected GetAppInfoCommand createNewCommand() {
            return new GetAppInfoCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
