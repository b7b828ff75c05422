package com.solrafen.snappii.network.commands;

/**
 * Request for the getAppConfigExt command, sent through NewSnappiiRequestor (which adds appState).
 */
public class GetAppConfigCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "getAppConfigExt";
    }

    public static class Builder extends RequestBuilder<GetAppConfigCommand> {

        @Override
        protected GetAppConfigCommand createNewCommand() {
            return new GetAppConfigCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
