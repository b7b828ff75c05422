/*
 * Fills a contacts insert intent with the name, postal address, phone, e-mail and company, and
 * starts it from the given context. When no app handles it, the error is logged and a short toast
 * is shown.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Toast;

import timber.log.Timber;

/**
 * Opens the contacts app's "new contact" screen filled with the given details.
 */
public class AddToContactListener implements Executor {
    private final Context context;
    private final String name;
    private final String address;
    private final String phone;
    private final String email;
    private final String company;

    public AddToContactListener(Context context, String name, String address, String phone, String email, String company) {
        this.context = context;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.company = company;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // The raw-contact MIME type directs the insert action to a contacts editor.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        try {
            // Opens the editor with the fields filled in; the user saves the contact there.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            // The toast text is fixed English, not a localised string.
            Toast.makeText(context, "No contacts app found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
