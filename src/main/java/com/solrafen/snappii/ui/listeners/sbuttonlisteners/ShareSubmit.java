/*
 * Button action that shares form data through the share chooser. execute builds an ACTION_SEND
 * intent with the address, the subject and the text from getText. takeScreenshot can attach a PNG
 * drawn from parentView. getText walks the controls list and looks up each control's value in the
 * form value, so that list decides which values are shared and in what order.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Shares the button's message through the share chooser, with its address and subject; unless
 * the button shares only its own text, the filled values of the form's controls follow the
 * message. A screenshot of the form is attached when the button asks for it.
 */
public class ShareSubmit implements Executor {
    private final ShareButton button;
    private final SView view;
    private final SFormValue formValue;
    /**
     * The controls whose values getText looks up in formValue; their order is the order of the
     * lines in the shared text.
     */
    private final List<Control> buttons;
    private final View parentView;

    public ShareSubmit(ShareButton button, SView view, SFormValue formValue, List<Control> buttons, View parentView) {
        this.button = button;
        this.view = view;
        this.formValue = formValue;
        this.buttons = buttons;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        // execute requires the SView to be an Android View, since its context starts the chooser
        // and the cast fails otherwise.
        Context context = ((View) view).getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (StringUtils.isNotBlank(button.getEmailAddress())) {
            // EXTRA_EMAIL expects a string array, so the single address is wrapped; a blank
            // address adds no recipient at all.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{button.getEmailAddress()});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.defaultString(button.getSubject()));
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        // When no screenshot can be made, because of a zero-size view or a write error, the intent
        // stays text/plain and is shared without an attachment.
        if (button.isAttachScreenshot() && parentView != null) {
            File screenshot = takeScreenshot();
            if (screenshot != null) {
                // The type switches to image/png only once a file exists. The read-permission flag
                // lets the receiving app open the file provider's content URI.
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, FileUtils.convertUriForFileProvider(context, screenshot));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        Intent chooser = Intent.createChooser(intent, button.getTitle());
        if (chooser.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        } else {
            Timber.e("No apps to share with found on device");
            Toast.makeText(context, "No apps to share with found on device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The message, then a "title: value" line for each control of the form that has a value.
     */
    String getText() {
        StringBuilder text = new StringBuilder(StringUtils.defaultString(button.getMessage()));
        // With sharePredefinedOnly set, or no form value to read from, only the message is
        // returned (empty when the message is null).
        if (button.isSharePredefinedOnly() || formValue == null) {
            return text.toString();
        }
        for (Control control : buttons) {
            SValue value = formValue.getValueByControlId(control.getControlId());
            // Controls with no value, an empty value or blank text are skipped, so they add no
            // empty lines.
            if (value == null || value.isEmpty() || StringUtils.isBlank(value.getTextValue())) {
                continue;
            }
            // A newline goes before an entry only when text precedes it. Example: message "Hi"
            // with values Qty=3 and Color=red gives "Hi\nQty: 3\nColor: red"; with an empty
            // message the text starts at "Qty: 3".
            if (text.length() > 0) {
                text.append('\n');
            }
            // A control with a blank title adds only its value, with no "title: " prefix.
            if (StringUtils.isNotBlank(control.getTitle())) {
                text.append(control.getTitle()).append(": ");
            }
            text.append(value.getTextValue());
        }
        return text.toString();
    }

    private File takeScreenshot() {
        // A view that has not been laid out has zero width or height, and Bitmap.createBitmap
        // throws on zero dimensions, so no screenshot is made.
        if (parentView.getWidth() == 0 || parentView.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
        parentView.draw(new Canvas(bitmap));
        File file = InternalStorageProvider.getInstance().getAppStorage().media().newFile("screenshot.png", 0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Timber.e(e);
            return null;
        } finally {
            // The bitmap is recycled on both the success and the error path, after compress has
            // run, since only the file is used afterwards.
            bitmap.recycle();
        }
    }
}
