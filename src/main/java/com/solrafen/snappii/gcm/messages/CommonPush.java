/*
 * Builds and shows a notification for a generic push. It takes a tap intent and an optional image
 * from the parent class, then assembles a notification on the push channel. Any exception along
 * the way is logged and swallowed, so a failing push never reaches the caller.
 */
package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.gcm.NotificationChannelType;
import com.solrafen.snappii.gcm.SnappiiNotification;

import timber.log.Timber;

public class CommonPush extends AbstractCommonPush {

    @Override
    public void sendNotification(Context context, String pushId, String message, String link,
                                 String image, long formId, String title, String guid) {
        try {
            PendingIntent contentIntent = getContentIntent(context, pushId, message, link, image,
                    formId, null, guid);
            Bitmap bitmap = loadImage(context, image);
            // On Android N and later the title is passed as null, so only the message is shown.
            // Older versions show the given title.
            String shownTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? null : title;
            SnappiiNotification notification = new SnappiiNotification.Builder(context,
                    NotificationChannelType.PUSH)
                    .setSmallIconId(R.drawable.notification_icon)
                    .setTitle(shownTitle)
                    .setMessage(message)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setCustomImage(bitmap)
                    .build();
            notification.show(context);
        } catch (Exception e) {
            Timber.e(e, "Common notification");
        }
    }
}
