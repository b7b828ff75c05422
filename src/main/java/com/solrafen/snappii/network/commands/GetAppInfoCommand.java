/*
 * Builds the app-info command from the app's database id and branch. Either one is left out of the
 * request when it was never set.
 */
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

        /**
         * Boxed so an unset id is null and addNotNullParam skips it.
         */
        private Long appDbId;
        private String appState;

        public Builder setAppDbId(long appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        /** The branch: 0 development, 2 production. */
        public Builder setAppState(int appState) {
            // Kept as text, so setAppState(0) sends "0".
            this.appState = String.valueOf(appState);
            return this;
        }

        @Override
        public GetAppInfoCommand build() {
            GetAppInfoCommand command = super.build();
            // Added after super.build(), so it replaces a param() value named appDbId.
            addNotNullParam("appDbId", appDbId, command.getParams());
            return command;
        }

        @Override
        protected GetAppInfoCommand createNewCommand() {
            return new GetAppInfoCommand();
        }

        @Override
        protected String getAppState() {
            // Null unless setAppState was called, in which case no appState is sent.
            return appState;
        }
    }
}
