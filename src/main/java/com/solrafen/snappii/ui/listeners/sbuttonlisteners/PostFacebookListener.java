/*
 * Builds a plain-text send intent whose text comes from PostTwitterListener.getPostText, aims it
 * at one package, and widens it to a chooser when that package can't take it.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.PostFacebookButton;
import com.solrafen.snappii.values.SFormValue;

import timber.log.Timber;

/**
 * Shares the post's text with the Facebook app, or through the share chooser when it isn't
 * installed; the text is chosen as for a Twitter post.
 */
public class PostFacebookListener implements Executor {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Context context;
    private final PostFacebookButton button;
    private final SFormValue formValue;

    public PostFacebookListener(Context context, PostFacebookButton button, SFormValue formValue) {
        this.context = context;
        this.button = button;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, PostTwitterListener.getPostText(button.getTextFieldId(), button.getPostText(), formValue));
        // Targeting the package first opens the app directly when it is installed.
        intent.setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // The package is cleared before wrapping; otherwise the chooser could offer only the
            // missing app.
            intent.setPackage(null);
            intent = Intent.createChooser(intent, button.getTitle());
        }
        // The intent is resolved again because even the chooser may find no target; in that case a
        // toast is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Timber.e("No apps to share with found on device");
            Toast.makeText(context, "No apps to share with found on device", Toast.LENGTH_LONG).show();
        }
    }
}
