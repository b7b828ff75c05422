/*
 * Add-to-contacts button settings. They hold the ids of the record fields that supply the
 * contact's name, address, phone, e-mail, company and home page, plus fixed contact values. The
 * ids are set through setters after the shared button settings are copied.
 */
package com.solrafen.snappii.config.controls;

/**
 * Adds a contact made from the fields of the current record.
 */
public class AddToContactsButton extends SnappiiButton {
    /**
     * Each field id stays null until its setter is called.
     */
    private String nameFieldId;
    private String addressFieldId;
    private String phoneFieldId;
    private String emailFieldId;
    private String companyFieldId;
    private String homePageFieldId;
    // the fixed contact, used when there is no record (the name is the control's name)
    private String address;
    private String phone;
    private String email;
    private String company;

    public AddToContactsButton() {
    }

    /**
     * Copies the shared button settings from a button that is already parsed; the field ids are
     * set separately.
     */
    public AddToContactsButton(SnappiiButton button) {
        super(button);
    }

    /**
     * The setters store the ids as given; unlike AddToCartButton, they strip no angle brackets.
     */
    public void setNameFieldId(String nameFieldId) {
        this.nameFieldId = nameFieldId;
    }

    public void setAddressFieldId(String addressFieldId) {
        this.addressFieldId = addressFieldId;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public void setCompanyFieldId(String companyFieldId) {
        this.companyFieldId = companyFieldId;
    }

    public void setHomePageFieldId(String homePageFieldId) {
        this.homePageFieldId = homePageFieldId;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getNameFieldId() {
        return nameFieldId;
    }

    public String getAddressFieldId() {
        return addressFieldId;
    }

    public String getPhoneFieldId() {
        return phoneFieldId;
    }

    public String getEmailFieldId() {
        return emailFieldId;
    }

    public String getCompanyFieldId() {
        return companyFieldId;
    }
}
