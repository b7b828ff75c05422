/*
 * A button view that, when the contact picker returns, reads the chosen contact from the Contacts
 * provider and copies its details into other views of the form. onActivityResult handles only
 * results for this control and only when setViews has given it the target views. pickContact
 * builds a map from placeholder keys such as "<personCity>" to the contact's data. Each configured
 * field then finds the view whose control id equals its field id, and that view is set to the map
 * entry named by the field's formula. A result for another control clears the target views.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SSelectContactView extends SCustomButtonView<SImageValue , SelectContactButton> implements WaitActivityResult {

    /**
     * The views to fill, given by setViews; they are cleared when a result for another control
     * arrives.
     */
    private List<SView> views;

    public SSelectContactView(Context context, SelectContactButton control) {
        super(context, control);
    }

    public void setViews(List<SView> views) {
        this.views = views;
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        // True tells the caller this result was handled here, whether or not any field was filled.
        if(getControlId().equals(bundle.getControlId())) {
            if(bundle.getResultCode() != Activity.RESULT_OK) {
                // contact was not picked, keep the previous values
                return true;
            }
            Map<String, String> info = pickContact(bundle.getData());
            // The map is null only when the view has no context; a failed read gives a map with
            // whatever was read before the failure.
            if (info == null) {
                return true;
            }
            if (this.views == null)
                return true;

            List<SelectContactButton.FieldValue> fields = this.getControl().getFields();
            // Example: a field with id "city" and formula "<personCity>" sets the view whose
            // control id is "city" to the contact's city; a formula that is no key of the map
            // gives that view a null text.
            for (SelectContactButton.FieldValue field : fields) {
                for (SView view : this.views) {
                    if (field.getFieldId().equals(view.getControlId())) {
                        SValue f = new SValue();
                        f.setTextValue(info.get(field.getFormula()));
                        view.setValue(f);
                        // Only the first view with a matching id is filled for each field.
                        break;
                    }
                }
            }
            return true;
        }
        // A result meant for another control drops the target views, so a later result here fills
        // nothing until setViews is called again.
        this.views = null;
        return false;
    }

    /**
     * Any exception is logged and the map is returned with the entries read so far, and the
     * finally block closes each cursor that was opened.
     */
    private Map<String, String> pickContact(Intent intent) {
        Context context = getContext();
        if (context == null)
            return null;

        Cursor cursorID = null;
        Cursor cursorPhone = null;
        Cursor cursorEmail = null;
        Cursor cursorAddress = null;
        Cursor cursorName = null;
        Cursor cursorOrganization = null;
        Cursor cursorWebsite = null;
        Map<String, String> parts = new HashMap<>();
        try {
            Uri uri = intent.getData();
            // The last path segment of the picked contact's URI is used as the contact id in every
            // later query; for a URI ending in "/42" it is "42".
            String contactId = uri.getLastPathSegment();
            cursorID = context.getContentResolver().query(uri, null, null , null, null);
            // If the contact row is missing, no query runs and the map stays empty.
            if(cursorID.moveToFirst()) {
                cursorOrganization = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.CommonDataKinds.Organization.CONTACT_ID +" =? AND " + ContactsContract.Data.MIMETYPE + "= ?", new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
                // Only the first organization row is read; its DATA1 column holds the name.
                if(cursorOrganization.moveToNext()){
                    parts.put("<personOrganization>", cursorOrganization.getString(cursorOrganization.getColumnIndex(ContactsContract.Data.DATA1)));
                }
                cursorName = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, StructuredName.CONTACT_ID +" =? AND " + ContactsContract.Data.MIMETYPE + "= ?", new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);

                // With several name rows, the last row's given, middle and family names win.
                while (cursorName.moveToNext()) {
                    parts.put("<personFirstName>", cursorName.getString(cursorName.getColumnIndexOrThrow(StructuredName.GIVEN_NAME)));
                    parts.put("<personMiddleName>", cursorName.getString(cursorName.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME)));
                    parts.put("<personLastName>", cursorName.getString(cursorName.getColumnIndexOrThrow(StructuredName.FAMILY_NAME)));
                }
                cursorWebsite = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, Website.CONTACT_ID +" =? AND " + ContactsContract.Data.MIMETYPE + "= ?", new String[]{contactId, Website.CONTENT_ITEM_TYPE}, null);
                if(cursorWebsite.moveToNext()){
                    parts.put("<personHomePage>", cursorWebsite.getString(cursorWebsite.getColumnIndex(ContactsContract.Data.DATA1)));
                }
                String hasPhone = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // Phone rows are queried only when the contact row says it has a phone number.
                if (hasPhone.equals("1")) {
                    cursorPhone = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                    // Mobile, home and the three fax types map to their own keys; a later row of
                    // the same kind overwrites an earlier one, and other types are skipped.
                    while (cursorPhone.moveToNext()) {
                        String phoneValue = cursorPhone.getString(cursorPhone.getColumnIndex(Phone.NUMBER));
                        int phoneType = cursorPhone.getInt(cursorPhone.getColumnIndex(Phone.TYPE));
                        switch (phoneType) {
                            case Phone.TYPE_MOBILE:
                                parts.put("<personMobilePhoneNumber>", phoneValue);
                                break;
                            case Phone.TYPE_HOME:
                                parts.put("<personPhoneNumber>", phoneValue);
                                break;
                            case Phone.TYPE_FAX_WORK:
                            case Phone.TYPE_FAX_HOME:
                            case Phone.TYPE_OTHER_FAX:
                                parts.put("<personFaxNumber>", phoneValue);
                                break;
                        }
                    }
                }
                cursorEmail = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // Only the first email and, below, the first postal address are read.
                if(cursorEmail.moveToNext()){
                    parts.put("<personEmail>", cursorEmail.getString(cursorEmail.getColumnIndex(Email.DATA)));
                }
                cursorAddress = context.getContentResolver().query(StructuredPostal.CONTENT_URI, null, StructuredPostal.CONTACT_ID + " = ?", new String[]{contactId}, null);
                if(cursorAddress.moveToNext()){
                    parts.put("<personStreetAddress>", cursorAddress.getString(cursorAddress.getColumnIndex(StructuredPostal.STREET)));
                    parts.put("<personCity>", cursorAddress.getString(cursorAddress.getColumnIndex(StructuredPostal.CITY)));
                    parts.put("<personCountry>", cursorAddress.getString(cursorAddress.getColumnIndex(StructuredPostal.COUNTRY)));
                }
            }
        } catch (Exception e) {
            Timber.e(e.toString());
        } finally {
            if(cursorID != null)
                cursorID.close();
            if(cursorPhone != null)
                cursorPhone.close();
            if(cursorEmail != null)
                cursorEmail.close();
            if(cursorAddress != null)
                cursorAddress.close();
            if(cursorName != null)
                cursorName.close();
            if(cursorOrganization != null)
                cursorOrganization.close();
            if(cursorWebsite != null)
                cursorWebsite.close();
        }
        return parts;
    }

}
