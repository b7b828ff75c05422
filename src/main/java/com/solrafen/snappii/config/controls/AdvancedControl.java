package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;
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
}
