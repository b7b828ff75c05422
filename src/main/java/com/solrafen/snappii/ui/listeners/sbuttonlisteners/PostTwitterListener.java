/*
 * Opens a compose URL built from getPostText, which PostFacebookListener also calls, so both
 * listeners pick their text by the same rule. The text is URL-encoded before it is appended to the
 * query.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.PostTwitterButton;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens Twitter's compose page (app or browser) with the post's text: the record's field when the
 * button names one and the form has a record, otherwise the button's fixed text.
 */
public class PostTwitterListener implements Executor {
    private final Context context;
    private final PostTwitterButton button;
    private final SFormValue formValue;

    public PostTwitterListener(Context context, PostTwitterButton button, SFormValue formValue) {
        this.context = context;
        this.button = button;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        String text = getPostText(button.getTextFieldId(), button.getPostText(), formValue);
        // Uri.encode escapes reserved characters, e.g. "a & b" becomes "a%20%26%20b", so the text
        // cannot break the query.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Timber.e("No browsers found on device");
            Toast.makeText(context, "No browsers found on device", Toast.LENGTH_LONG).show();
        }
    }

    static String getPostText(String textFieldId, String postText, SFormValue formValue) {
        // The record's field is used only when a field id is set and the form has a record. A
        // field the record lacks (null) falls through to the fixed text, while a found value with
        // null text gives an empty string.
        if (StringUtils.isNotBlank(textFieldId) && formValue != null && formValue.getDatasourceItem() != null) {
            SValue value = DataSourceUtils.getValueFromDSByFieldId(formValue.getDatasourceItem(), textFieldId);
            if (value != null) {
                return StringUtils.defaultString(value.getTextValue());
            }
        }
        // Never returns null: a null fixed text becomes "".
        return StringUtils.defaultString(postText);
    }
}
