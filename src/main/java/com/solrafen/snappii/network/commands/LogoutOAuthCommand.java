/*
 * Builds the logoutOAuth API request, whose reply is read as a UserLogoutResponse. The Builder
 * collects user, consumer, datasource and device ids plus the endpoint. build() lets the
 * RequestBuilder base create the command through createNewCommand, then sets the endpoint and
 * fills the command's parameter map.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLogoutResponse;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LogoutOAuthCommand extends BaseApiRequest<UserLogoutResponse> {

    @Override
    public Class<UserLogoutResponse> getResponseType() {
        return UserLogoutResponse.class;
    }

    @Override
    public String getCommand() {
        return "logoutOAuth";
    }

    public static class Builder<T extends Builder> extends RequestBuilder<LogoutOAuthCommand> {

        /**
         * Stays 0 when setUserId is never called, and is passed to addNotNullParam either way.
         */
        private int userId;
        private String consumerId;
        /**
         * Boxed so that null marks a datasource id that was never set; in that case no
         * datasourceId parameter is added.
         */
        private Integer datasourceId;
        private String deviceId;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setConsumerId(String consumerId) {
            this.consumerId = consumerId;
            return this;
        }

        public Builder setDatasourceId(int datasourceId) {
            this.datasourceId = datasourceId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @Override
        public LogoutOAuthCommand build() {
            LogoutOAuthCommand command = super.build();

            command.setApiEndpoint(apiEndpoint);

            Map<String, Object> params = command.getParams();

            addNotNullParam("userId", userId, params);
            // Null, empty and whitespace-only consumer ids are all skipped.
            if (StringUtils.isNotBlank(consumerId)) {
                addNotNullParam("consumerId", consumerId, params);
            }
            if (datasourceId != null) {
                addNotNullParam("datasourceId", datasourceId, params);
            }
            addNotNullParam("deviceId", deviceId, params);
            return command;
        }

        @Override
        protected LogoutOAuthCommand createNewCommand() {
            return new LogoutOAuthCommand();
        }

        /**
         * This request carries no app state, so the base receives null here.
         */
        @Override
        protected String getAppState() {
            return null;
        }
    }
}
