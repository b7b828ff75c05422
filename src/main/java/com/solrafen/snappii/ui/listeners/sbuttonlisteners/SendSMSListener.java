/*
 * Button action that builds an ACTION_SENDTO intent from an smsto: URI, with the message in the
 * sms_body extra. It starts the intent only if some installed app resolves it; otherwise it logs
 * and shows a toast.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens a messaging app with the phone number and the message filled in.
 */
public class SendSMSListener implements Executor {
    private final Context context;
    private final String phone;
    private final String text;

    public SendSMSListener(Context context, String phone, String text) {
        this.context = context;
        this.phone = phone;
        this.text = text;
    }

    @Override
    public void execute() {
        // The number is URI-encoded so characters such as + or spaces keep their meaning inside
        // the URI. A null number becomes empty rather than the text "null".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(StringUtils.defaultString(phone))));
        intent.putExtra("sms_body", StringUtils.defaultString(text));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Timber.e("No SMS apps found on device");
            Toast.makeText(context, "No SMS apps found on device", Toast.LENGTH_LONG).show();
        }
    }
}
