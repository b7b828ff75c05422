/*
 * Builds the submitForm API request, whose reply is read as a SubmitFormResponse. The private
 * constructor leaves the Builder as the only way to create one. Callers set form, app, user and
 * report details. build() lets the RequestBuilder base create the command, sets the endpoint and
 * writes each value into the command's parameter map. appState and userReportType must both be set
 * before build(), and each is checked with checkNotNull.
 */
package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.responses.SubmitFormResponse;

import java.util.Map;

public class SubmitFormCommand extends BaseApiRequest<SubmitFormResponse> {

    private SubmitFormCommand() {
    }

    @Override
    public Class<SubmitFormResponse> getResponseType() {
        return SubmitFormResponse.class;
    }

    @Override
    public String getCommand() {
        return "submitForm";
    }

    public static class Builder extends RequestBuilder<SubmitFormCommand> {

        private Integer appDbId;
        private String appId;
        private String formId;
        /**
         * Sent as the user id when setUserId is never called, since userId is put into the map
         * directly.
         */
        private int userId = -1;
        private String data;
        private boolean isSubscriber;
        private long appVersion;
        private String appState;
        /**
         * Off by default; only when set to true does the request carry the forcealo flag.
         */
        private boolean forceListOperation = false;
        private boolean isProduction;
        private String requestId;
        private String deviceId;
        private FormSubmitTaskRecord.UserChosenReportType userReportType;
        private String apiEndpoint;

        public Builder(String apiEndpoint) {
            this.apiEndpoint = apiEndpoint;
        }

        public Builder setAppDbId(Integer appDbId) {
            this.appDbId = appDbId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setFormId(String formId) {
            this.formId = formId;
            return this;
        }

        public Builder setUserReportType(FormSubmitTaskRecord.UserChosenReportType userReportType) {
            this.userReportType = userReportType;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setSubscriber(boolean subscriber) {
            isSubscriber = subscriber;
            return this;
        }

        public Builder setAppVersion(long appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAppState(String appState) {
            this.appState = appState;
            return this;
        }

        public Builder setForceListOperation(boolean forceListOperation) {
            this.forceListOperation = forceListOperation;
            return this;
        }

        public Builder setProduction(boolean production) {
            isProduction = production;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Overrides the base hook so the value given to setAppState reaches RequestBuilder.
         */
        @Override
        protected String getAppState() {
            return appState;
        }

        @Override
        public SubmitFormCommand build() {
            SubmitFormCommand command = super.build();

            command.setApiEndpoint(apiEndpoint);

            // appState is checked before any parameter is written.
            checkNotNull("appState", appState);

            Map<String, Object> params = command.getParams();
            addNotNullParam("appDbId", appDbId, params);
            addNotNullParam("appId", appId, params);
            addNotNullParam("formId", formId, params);
            params.put("userId", userId);
            // codeVersion comes from a shared constant rather than from a builder field.
            params.put("codeVersion", NewSnappiiRequestor.CODE_VERSION);
            // userReportType is checked just before ordinal() reads it.
            checkNotNull("userReportType", userReportType);
            // The enum's declaration position is sent, so reordering or inserting
            // UserChosenReportType constants changes the number the server receives.
            params.put("userReportType", userReportType.ordinal());
            addNotNullParam("data", data, params);
            // isSubscriber and appVersion are always sent; appVersion is 0 if never set.
            params.put("isSubscriber", isSubscriber);
            params.put("appVersion", appVersion);
            addNotNullParam("requestId", requestId, params);
            addNotNullParam("deviceId", deviceId, params);

            // These two flags are added only when true; when false the keys are absent rather than
            // false.
            if (forceListOperation) {
                params.put("forcealo", true);
            }
            if (isProduction) {
                params.put("production", true);
            }
            return command;
        }

        @Override
        protected SubmitFormCommand createNewCommand() {
            return new SubmitFormCommand();
        }
    }
}
