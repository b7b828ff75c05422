/*
 * Builds the verifyOAuth request from a data source id, a device id and a user id: build() starts
 * from the parent builder's command, sets the endpoint and fills the params map, and
 * getResponseType tells the caller to read the answer as VerifyOAuthResponse.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.VerifyOAuthResponse;

import java.util.Map;

/**
 * Request for the verifyOAuth command: data true means the data source still needs the user's
 * authorization.
 */
public class VerifyOAuthCommand extends BaseApiRequest<VerifyOAuthResponse> {

    @Override
    public Class<VerifyOAuthResponse> getResponseType() {
        return VerifyOAuthResponse.class;
    }

    @Override
    public String getCommand() {
        return "verifyOAuth";
    }

    public static class Builder extends RequestBuilder<VerifyOAuthCommand> {

        private final String apiEndpoint;
        /**
         * Boxed, so an unset value stays null rather than 0.
         */
        private Integer dataSourceId;
        private String deviceId;
        private int userId;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setDataSourceId(Integer dataSourceId) {
            this.dataSourceId = dataSourceId;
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
        public VerifyOAuthCommand build() {
            VerifyOAuthCommand command = super.build();
            command.setApiEndpoint(apiEndpoint);
            Map<String, Object> params = command.getParams();
            // The two optional values go through addNotNullParam, while userId below is always
            // put; an unset userId is sent as 0.
            addNotNullParam("dataSourceId", dataSourceId, params);
            addNotNullParam("deviceId", deviceId, params);
            params.put("userId", userId);
            return command;
        }

        @Override
        protected VerifyOAuthCommand createNewCommand() {
            return new VerifyOAuthCommand();
        }

        @Override
        protected String getAppState() {
            // No app state is supplied for this command.
            return null;
        }
    }
}
