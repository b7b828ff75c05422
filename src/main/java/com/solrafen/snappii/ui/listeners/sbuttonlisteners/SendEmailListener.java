/*
 * Button action that builds an ACTION_SENDTO intent from a mailto: URI, with the text as
 * EXTRA_TEXT. It starts the intent only when an installed app can handle it; otherwise it logs and
 * shows a toast.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens a mail app with the address and the text filled in.
 */
public class SendEmailListener implements Executor {
    private final Context context;
    private final String text;
    private final String address;

    public SendEmailListener(Context context, String text, String address) {
        this.context = context;
        this.text = text;
        this.address = address;
    }

    @Override
    public void execute() {
        // A null address becomes empty, giving "mailto:" rather than "mailto:null" from plain
        // string concatenation; null text likewise becomes an empty string.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + StringUtils.defaultString(address)));
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.defaultString(text));
        // The check comes first because startActivity throws ActivityNotFoundException when no app
        // matches the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Timber.e("No mail apps found on device");
            Toast.makeText(context, "No mail apps found on device", Toast.LENGTH_LONG).show();
        }
    }
}
