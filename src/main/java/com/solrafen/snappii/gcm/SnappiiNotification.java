/*
 * Posts a notification built through the nested Builder, which fills a NotificationCompat builder.
 * Builder.build() hands that same NotificationCompat builder to the notification rather than a
 * copy, so the platform notification is only built when show() runs. show() first makes sure the
 * channel of the notification's type exists. The update notice always reuses one id, so a newer
 * one replaces the older. Every other notice takes the next number of a shared counter and stays
 * beside earlier ones.
 */
package com.solrafen.snappii.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.snappii_corp.equipment_inventory_app.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A notification of the app on one of its channels. The update notice (SERVICE) always has the id
 * 100, which AppLoaderService clears when it loads the app; the others each get an id of their own.
 */
public class SnappiiNotification {
    public static final int SERVICE_NOTIFICATION_ID = 100;
    /**
     * Counter for the ids of non-service notices. It starts at the service id and is incremented
     * before each use, so the first such notice gets 101 and the next gets 102.
     */
    private static final AtomicInteger nextId = new AtomicInteger(SERVICE_NOTIFICATION_ID);

    private final NotificationChannelType channelType;
    private final NotificationCompat.Builder builder;

    private SnappiiNotification(NotificationChannelType channelType, NotificationCompat.Builder builder) {
        this.channelType = channelType;
        this.builder = builder;
    }

    public void show(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification shows only on an existing channel. Creating a channel
            // that already exists is harmless, so this runs on every show.
            manager.createNotificationChannel(new NotificationChannel(channelType.getChannelId(),
                    channelType.getChannelName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = channelType == NotificationChannelType.SERVICE ? SERVICE_NOTIFICATION_ID : nextId.incrementAndGet();
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    public static class Builder {
        private final NotificationChannelType channelType;
        private final NotificationCompat.Builder builder;

        public Builder(Context context, NotificationChannelType channelType) {
            this.channelType = channelType;
            // The platform needs a small icon before it will post a notification, so every builder
            // starts with the app's icon; setSmallIconId can replace it.
            builder = new NotificationCompat.Builder(context, channelType.getChannelId())
                    .setSmallIcon(R.drawable.notification_icon);
        }

        public Builder setSmallIconId(int iconId) {
            builder.setSmallIcon(iconId);
            return this;
        }

        public Builder setTitle(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** The image shown large, below the message; none when null. */
        public Builder setCustomImage(Bitmap image) {
            if (image != null) {
                // This replaces any BigTextStyle set by setMessage, and setMessage replaces this
                // picture style in turn, so the style of whichever of the two is called last is
                // the one shown.
                builder.setLargeIcon(image)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
            }
            return this;
        }

        public Builder addAction(NotificationCompat.Action action) {
            builder.addAction(action);
            return this;
        }

        public SnappiiNotification build() {
            return new SnappiiNotification(channelType, builder);
        }
    }
}
