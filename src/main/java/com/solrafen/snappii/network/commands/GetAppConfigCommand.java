/*
 * Builds the definition-fetch command from the app's database id, its branch and the definition
 * file for the device kind. Each value is sent only when it was set.
 */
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

        /**
         * Boxed so an unset id stays null and is left out. Once set, any long, even 0, is sent.
         */
        private Long appDbId;
        private String appState;
        private String file;

        public Builder setAppDbId(long appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        /** The branch: 0 development, 2 production. */
        public Builder setAppState(int appState) {
            // Kept as text, so setAppState(2) sends "2".
            this.appState = String.valueOf(appState);
            return this;
        }

        /** The definition's file for this kind of device (Config.configFiles). */
        public Builder setFile(String file) {
            this.file = file;
            return this;
        }

        @Override
        public GetAppConfigCommand build() {
            // Parameters go in this order: cmd, appState, the param() values, then appDbId and
            // file. appDbId and file overwrite a param() entry with the same key.
            GetAppConfigCommand command = super.build();
            addNotNullParam("appDbId", appDbId, command.getParams());
            addNotNullParam("file", file, command.getParams());
            return command;
        }

        @Override
        protected GetAppConfigCommand createNewCommand() {
            return new GetAppConfigCommand();
        }

        @Override
        protected String getAppState() {
            // Null until setAppState is called, which keeps appState out of the request.
            return appState;
        }
    }
}
