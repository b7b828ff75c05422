package com.solrafen.snappii.network.commands;

/**
 * Request for the getAmazonToken command, sent through NewSnappiiRequestor (which adds appState).
 */
public class GetAmazonTokenCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "getAmazonToken";
    }

    public static class Builder extends RequestBuilder<GetAmazonTokenCommand> {

        @Override
        protected GetAmazonTokenCommand createNewCommand() {
            return new GetAmazonTokenCommand();
        }

        @Override
        protected String getAppState() {
            return null;
        }
    }
}
