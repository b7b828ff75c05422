/*
 * Builds the startOAuth command. Unlike the other commands here, it carries its own endpoint, and
 * its answer is read as a StartOAuthResponse rather than a String. The builder takes the endpoint
 * at construction, adds the data source, consumer and device ids only when set, and always adds
 * the user id. Everything it adds goes in after super.build(), so it overrides a param() value of
 * the same key.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.StartOAuthResponse;

import java.util.Map;

/**
 * Request for the startOAuth command: the server answers with the provider page to show and the
 * user it signs in.
 */
public class StartOAuthCommand extends BaseApiRequest<StartOAuthResponse> {

    @Override
    public Class<StartOAuthResponse> getResponseType() {
        return StartOAuthResponse.class;
    }

    @Override
    public String getCommand() {
        return "startOAuth";
    }

    public static class Builder extends RequestBuilder<StartOAuthCommand> {

        private final String apiEndpoint;
        private Integer dataSourceId;
        private Integer consumerId;
        private String deviceId;
        /**
         * A primitive, so it defaults to 0 and is sent as 0 when setUserId was never called.
         */
        private int userId;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setDataSourceId(Integer dataSourceId) {
            this.dataSourceId = dataSourceId;
            return this;
        }

        public Builder setConsumerId(Integer consumerId) {
            this.consumerId = consumerId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public StartOAuthCommand build() {
            StartOAuthCommand command = super.build();
            // Set here because RequestBuilder.build() fills only parameters and leaves the
            // endpoint unset.
            command.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = command.getParams();
            addNotNullParam("dataSourceId", dataSourceId, params);
            addNotNullParam("consumerId", consumerId, params);
            addNotNullParam("deviceId", deviceId, params);
            // Put directly rather than through addNotNullParam, since the autoboxed int is never
            // null.
            params.put("userId", userId);
            return command;
        }

        @Override
        protected StartOAuthCommand createNewCommand() {
            return new StartOAuthCommand();
        }

        @Override
        protected String getAppState() {
            // Returning null keeps appState out of the request.
            return null;
        }
    }
}
