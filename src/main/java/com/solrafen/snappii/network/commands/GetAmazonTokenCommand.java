/*
 * Builds the storage-token command from an optional app id and device id. The answer is left as a
 * String, which AmazonConfigurationProvider parses as JSON.
 */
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

        private String appId;
        private String deviceId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @Override
        public GetAmazonTokenCommand build() {
            // super.build() first puts in cmd and the param() values. appId and deviceId are added
            // after them, so they replace a param() value under the same key, and each is skipped
            // when null.
            GetAmazonTokenCommand command = super.build();
            addNotNullParam("appId", appId, command.getParams());
            addNotNullParam("deviceId", deviceId, command.getParams());
            return command;
        }

        @Override
        protected GetAmazonTokenCommand createNewCommand() {
            return new GetAmazonTokenCommand();
        }

        @Override
        protected String getAppState() {
            // No appState is sent with this command.
            return null;
        }
    }
}
