/*
 * Builds the removeUser request: the Builder collects the endpoint and a user id, and build()
 * takes the command from the parent builder's build(), then sets the endpoint and puts userId into
 * its params map.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserRemoveResponse;

/**
 * Request for the removeUser command: deletes the user's account on the server.
 */
public class UserRemoveCommand extends BaseApiRequest<UserRemoveResponse> {

    @Override
    public Class<UserRemoveResponse> getResponseType() {
        return UserRemoveResponse.class;
    }

    @Override
    public String getCommand() {
        return "removeUser";
    }

    public static class Builder extends RequestBuilder<UserRemoveCommand> {

        private final String apiEndpoint;
        private int userId;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        @Override
        public UserRemoveCommand build() {
            UserRemoveCommand command = super.build();
            command.setApiEndpoint(apiEndpoint);
            // userId is a primitive with default 0, so a build without setUserId still sends
            // userId 0.
            command.getParams().put("userId", userId);
            return command;
        }

        @Override
        protected UserRemoveCommand createNewCommand() {
            return new UserRemoveCommand();
        }

        /**
         * No app state is supplied for this command.
         */
        @Override
        protected String getAppState() {
            return null;
        }
    }
}
