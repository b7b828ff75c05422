package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A list of the records of a data source ("dataSourceId"); a record opens in a detail view made of
 * "detailView" controls. AdvancedControlParser fills it.
 */
public class AdvancedControl extends SnappiiButton {
    private int dataSourceId;
    private String detailViewControlId;
    private String detailViewTitle;
    private List<Control> detailViewControls = new ArrayList<>();
    // sharing the records: by e-mail or as a link to a PDF report
    private String emailAddress;
    private int emailFormat;
    private Integer emailFormatForSharingFromApp;
    private boolean includeUserInfoToShare;
    private String pdfReportTemplateId;
    private String sharingBinding;
    private String subject;
    private String message;
    private String emailSuccessMessage;
    private List<String> shareOptions = new ArrayList<>();
    // who may change the records: everyone with update/delete permission, or their owner
    private boolean userHasUpdatePermission = true;
    private boolean userHasDeletePermission = true;
    private boolean allowChangeToOwner;
    // field id to "ASC"/"DESC", in sort order
    private Map<String, String> sortOptions = new LinkedHashMap<>();
    private transient ServerSearchConditions serverSearchOptions = new ServerSearchConditions();

    public AdvancedControl(SnappiiButton button) {
        super(button);
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDetailViewControlId() {
        return detailViewControlId;
    }

    public void setDetailViewControlId(String detailViewControlId) {
        this.detailViewControlId = detailViewControlId;
    }

    public String getDetailViewTitle() {
        return detailViewTitle;
    }

    public void setDetailViewTitle(String detailViewTitle) {
        this.detailViewTitle = detailViewTitle;
    }

    public List<Control> getDetailViewControls() {
        return detailViewControls;
    }

    public void setDetailViewControls(List<Control> detailViewControls) {
        this.detailViewControls = detailViewControls;
    }

    /**
     * The detail view's controls are this control's children.
     */
    @Override
    public Control getControlByControlId(String controlId) {
        for (Control control : detailViewControls) {
            if (controlId.equals(control.getControlId())) {
                return control;
            }
        }
        return super.getControlByControlId(controlId);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * 0: the PDF is made on the device; another value: the server makes and sends it.
     */
    public int getEmailFormat() {
        return emailFormat;
    }

    public void setEmailFormat(int emailFormat) {
        this.emailFormat = emailFormat;
    }

    public Optional<Integer> getEmailFormatForSharingFromApp() {
        return Optional.ofNullable(emailFormatForSharingFromApp);
    }

    public void setEmailFormatForSharingFromApp(Integer emailFormatForSharingFromApp) {
        this.emailFormatForSharingFromApp = emailFormatForSharingFromApp;
    }

    public boolean getIncludeUserInfoToShare() {
        return includeUserInfoToShare;
    }

    public void setIncludeUserInfoToShare(boolean includeUserInfoToShare) {
        this.includeUserInfoToShare = includeUserInfoToShare;
    }

    public boolean hasPdfReportTemplate() {
        return pdfReportTemplateId != null && !pdfReportTemplateId.isEmpty();
    }

    public String getPdfReportTemplateId() {
        return pdfReportTemplateId;
    }

    public void setPdfReportTemplateId(String pdfReportTemplateId) {
        this.pdfReportTemplateId = pdfReportTemplateId;
    }

    /**
     * JSON of the bindings the server applies to the report.
     */
    public String getSharingBinding() {
        return sharingBinding;
    }

    public void setSharingBinding(String sharingBinding) {
        this.sharingBinding = sharingBinding;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEmailSuccessMessage() {
        return emailSuccessMessage;
    }

    public void setEmailSuccessMessage(String emailSuccessMessage) {
        this.emailSuccessMessage = emailSuccessMessage;
    }

    /**
     * How the selected records are shared ("email", "pdf"); none configured means e-mail.
     */
    public List<String> getShareOptions() {
        return shareOptions;
    }

    public boolean isUserHasUpdatePermission() {
        return userHasUpdatePermission;
    }

    public void setUserHasUpdatePermission(boolean userHasUpdatePermission) {
        this.userHasUpdatePermission = userHasUpdatePermission;
    }

    public boolean isUserHasDeletePermission() {
        return userHasDeletePermission;
    }

    public void setUserHasDeletePermission(boolean userHasDeletePermission) {
        this.userHasDeletePermission = userHasDeletePermission;
    }

    public boolean isAllowChangeToOwner() {
        return allowChangeToOwner;
    }

    public void setAllowChangeToOwner(boolean allowChangeToOwner) {
        this.allowChangeToOwner = allowChangeToOwner;
    }

    public Map<String, String> getSortOptions() {
        return sortOptions;
    }

    public ServerSearchConditions getServerSearchOptions() {
        return serverSearchOptions;
    }

    /**
     * Adds the control's search filter (its conditions, inputs' values filled in) to the query.
     */
    public void assignSearchFilter(SelectDataQuery query) {
        serverSearchOptions.assignToQuery(null, query);
    }

    /**
     * The query narrowed to the records that hold the text in one of their text fields; an empty
     * text leaves it as it is.
     */
    public SelectDataQuery getSimpleSearchQuery(String text, SelectDataQuery query) {
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        if (text == null || text.trim().isEmpty() || dataSource == null) {
            return query;
        }
        List<WhereItem> where = query.getWhereItems();
        where.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
        String logic = "AND";
        for (DataField field : dataSource.getFields().values()) {
            if ("text".equals(field.getFieldType())) {
                where.add(new WhereItem(field, AdvancedSearchCondition.CONTAINS, text.trim(), logic));
                logic = "OR";
            }
        }
        where.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
        return query;
    }
}
