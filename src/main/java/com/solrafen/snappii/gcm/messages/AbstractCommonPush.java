package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import timber.log.Timber;

/**
 * A message of the app's owner: its text, title, image and the link or form that a tap opens.
 */
public abstract class AbstractCommonPush implements PushMessage {

    /**
     * Reads pushId, message, link, image, formId, title and guid from the data. Any key the push
     * lacks is passed on as null.
     */
    @Override
    public void process(Context context, Map<String, String> data) {
        // Stays 0 when formId is missing, empty or not a whole number. A bad number is logged, not
        // thrown.
        long formId = 0;
        try {
            if (!TextUtils.isEmpty(data.get("formId"))) {
                formId = Long.parseLong(data.get("formId"));
            }
        } catch (NumberFormatException e) {
            Timber.w(e);
        }
        sendNotification(context, data.get("pushId"), data.get("message"), data.get("link"), data.get("image"),
                formId, data.get("title"), data.get("guid"));
    }

    public abstract void sendNotification(Context context, String pushId, String message, String link,
                                          String image, long formId, String title, String guid);

    /**
     * A tap opens the push's link, or else the app.
     */
    protected PendingIntent getContentIntent(Context context, String pushId, String message, String link,
                                             String image, long formId, String title, String guid) {
        Intent intent;
        // Only a non-empty link is opened. Otherwise the app's launch intent is used.
        if (!TextUtils.isEmpty(link)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Needed because the activity is started from a notification, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the pushId's hash, or 0 without an id, so pushes with distinct ids
        // keep their own intents. Android 12 requires a mutability flag.
        return PendingIntent.getActivity(context, pushId != null ? pushId.hashCode() : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Downloads the push's image; null when it has none or it can't be had. Runs off the main
     * thread (the push receiver's worker).
     */
    protected Bitmap loadImage(Context context, String image) {
        // A null or empty value means no image and no network access.
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        // This is a blocking download. The try closes the stream even when decoding fails, and
        // decodeStream gives null for data that is not an image.
        try (InputStream in = new URL(image).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Timber.w(e, "Push image %s", image);
            return null;
        }
    }
}
