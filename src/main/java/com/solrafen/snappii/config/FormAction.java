/*
 * Holds the configuration of one form submit action: an action type taken from the constants
 * below, HTTP settings used by server requests, and settings used by data source submissions.
 * FormActionParser fills instances from JSON through the setters, and instances are serializable.
 * The predicate methods work out behaviour from actionType and command. equals and hashCode treat
 * two actions as duplicates when their compared fields match, even if their guids differ.
 */
package com.solrafen.snappii.config;

import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class FormAction implements Serializable {

    private static final long serialVersionUID = 8797516982990765303L;

    public static final String ACTION_TYPE_NONE = "_";
    public static final String ACTION_TYPE_SIGN_UP = "submitSignUp";
    public static final String ACTION_TYPE_LOGIN = "submitLogin";
    public static final String ACTION_TYPE_DATA_SOURCE = "submitByDatasource";
    public static final String ACTION_TYPE_SECOND_DATA_SOURCE = "submitToSecondaryDatasource";
    public static final String ACTION_TYPE_EMAIL = "email";
    public static final String ACTION_TYPE_SUBMIT = "submit";
    public static final String ACTION_TYPE_SERVER = "serverRequest";

    public static final String ACTION_TYPE_PDF_FORM = "submitPdfForm";

    public static final String ACTION_TYPE_ADD_CARD = "submitAddCard";
    public static final String ACTION_TYPE_EDIT_CARD = "submitEditCard";

    public static final String ACTION_TYPE_PAYMENT = "submitPayment";

    public static final String ACTION_TYPE_NETWORK_DRIVERS = "networkDrivers";

    public static final String METHOD_TYPE_POST = "POST";
    public static final String METHOD_TYPE_GET = "GET";

    public static final String RESPONSE_TYPE_MESSAGE = "message";
    public static final String RESPONSE_TYPE_STATUS = "status";
    public static final String RESPONSE_TYPE_HTML = "html";
    public static final String RESPONSE_TYPE_URL = "url";

    public static final String REQUEST_PARAMETER_TYPE_DICTIONARY = "Name/value pairs";
    public static final String REQUEST_PARAMETER_TYPE_JSON = "JSON";

    /**
     * Starts as ACTION_TYPE_NONE, but the parser overwrites it with the JSON value, so a parsed
     * action with no actionType field ends up with an empty string instead.
     */
    private String actionType = ACTION_TYPE_NONE;
    private String methodType = "";
    private String responseType = "";
    private String url = "";
    /**
     * Only parsing of ACTION_TYPE_SERVER changes this, and then only to the JSON format or back to
     * this default.
     */
    private String parametersFormat = REQUEST_PARAMETER_TYPE_DICTIONARY;
    /**
     * Stays 0 unless parsed with useDataSources set to 1, in which case a missing dataSourceId
     * field gives -1.
     */
    private int dataSourceId;
    private boolean multipleAdding;

    private String command;
    /**
     * Excluded from equals and hashCode, so two parsed copies of one action still compare equal
     * despite different guids.
     */
    private String guid;

    private DataSourceEnums.SubmissionType submissionType;
    private DataSourceEnums.FillFormFrom fillFormFrom;
    private AggregateFunction aggregateFunction;

    public FormAction() {
    }

    public FormAction(String actionType) {
        this.actionType = actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public String getMethodType() {
        return methodType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isMultipleAdding() {
        return multipleAdding;
    }

    public void setMultipleAdding(boolean multipleAdding) {
        this.multipleAdding = multipleAdding;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getParametersFormat() {
        return parametersFormat;
    }

    public void setParametersFormat(String parametersFormat) {
        this.parametersFormat = parametersFormat;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public DataSourceEnums.SubmissionType getSubmissionType() {
        return submissionType;
    }

    public void setSubmissionType(DataSourceEnums.SubmissionType submissionType) {
        this.submissionType = submissionType;
    }

    public DataSourceEnums.FillFormFrom getFillFormFrom() {
        return fillFormFrom;
    }

    public void setFillFormFrom(DataSourceEnums.FillFormFrom fillFormFrom) {
        this.fillFormFrom = fillFormFrom;
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
    }

    /**
     * StringUtils.isNotEmpty is false for both null and "", so an action whose command was never
     * set is not in command mode.
     */
    public boolean isUseCommandMode() {
        return StringUtils.isNotEmpty(command);
    }

    public boolean isDataSourceAction() {
        return ACTION_TYPE_DATA_SOURCE.equals(actionType) || ACTION_TYPE_SECOND_DATA_SOURCE.equals(actionType);
    }

    /**
     * True only for submitByDatasource; submitToSecondaryDatasource and every non-data-source type
     * give false.
     */
    public boolean shouldSubmitToChildDataSources() {
        return isDataSourceAction() && !ACTION_TYPE_SECOND_DATA_SOURCE.equals(actionType);
    }

    /**
     * Compares actionType, methodType, responseType, url, parametersFormat, dataSourceId, command,
     * submissionType and aggregateFunction; guid, multipleAdding and fillFormFrom are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FormAction that = (FormAction) o;

        if (dataSourceId != that.dataSourceId) return false;
        if (!actionType.equals(that.actionType)) return false;
        if (methodType != null ? !methodType.equals(that.methodType) : that.methodType != null) return false;
        if (responseType != null ? !responseType.equals(that.responseType) : that.responseType != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (parametersFormat != null ? !parametersFormat.equals(that.parametersFormat) : that.parametersFormat != null) return false;
        if (command != null ? !command.equals(that.command) : that.command != null) return false;
        if (submissionType != that.submissionType) return false;
        return aggregateFunction != null ? aggregateFunction.equals(that.aggregateFunction) : that.aggregateFunction == null;

    }

    /**
     * Hashes the same fields that equals compares, using the 31-multiplier pattern, so equal
     * actions share a hash; removeDoubleAction's HashSet relies on this, so the compared fields
     * must change in both methods together.
     */
    @Override
    public int hashCode() {
        int result = actionType.hashCode();
        result = 31 * result + (methodType != null ? methodType.hashCode() : 0);
        result = 31 * result + (responseType != null ? responseType.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (parametersFormat != null ? parametersFormat.hashCode() : 0);
        result = 31 * result + dataSourceId;
        result = 31 * result + (command != null ? command.hashCode() : 0);
        result = 31 * result + (submissionType != null ? submissionType.hashCode() : 0);
        result = 31 * result + (aggregateFunction != null ? aggregateFunction.hashCode() : 0);
        return result;
    }
}
