/*
 * Handles a push that announces a new app configuration version. process parses the app id,
 * version and type from the payload and compares them with the running app module. Only on a match
 * does it show a notification whose action restarts the app with a load request, and then post a
 * sticky event carrying the same data. A missing or non-numeric appId or appVersion throws, is
 * logged, and drops the push.
 */
package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.gcm.NotificationChannelType;
import com.solrafen.snappii.gcm.SnappiiNotification;
import com.solrafen.snappii.utils.Utils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class UpdatePush implements PushMessage {

    @Override
    public void process(Context context, Map<String, String> data) {
        try {
            long appId = Long.parseLong(data.get("appId"));
            ConfigVersion version = new ConfigVersion(Long.parseLong(data.get("appVersion")));
            // "dev" maps to branch code 0. Any other value, including a missing one, maps to 2;
            // these codes are compared with the running app's state below.
            int branchCode = "dev".equals(data.get("appType"))
                    ? 0
                    : 2;
            String appName = data.get("appName");

            SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();

            // Without a loaded app module nothing is shown, and a push for another app id or
            // branch is ignored. Example: payload appType "dev" gives 0, while a running app whose
            // state is "2" gives 2, so they differ and no notification appears.
            if (module != null) {
                int branchCodeCurrentProject = "2".equals(module.getConfig().getAppState()) ? 2 : 0;
                boolean isCurrentProject = module.getAppId() == appId;
                if (isCurrentProject && branchCode == branchCodeCurrentProject) {
                    sendNotification(context, appId, version, branchCode, appName);
                    sendEvent(appId, version, branchCode, appName);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    private void sendNotification(Context context, long applicationId, ConfigVersion version, int branchCode, String appName) {
        Timber.d("appId: %d App type: %s %s", applicationId, branchCode, version);

        PendingIntent intent = createUpdateAppPendingIntent(context, applicationId, branchCode);
        NotificationCompat.Action action = new NotificationCompat.Action(0,
                context.getResources().getString(R.string.okButtonNewVersionAppNotification),
                intent);
        SnappiiNotification notification = new SnappiiNotification.Builder(context,
                NotificationChannelType.SERVICE)
                .setTitle(Utils.getLocalString(context,
                        "refreshNotificationAlertMessage",
                        R.string.refreshNotificationAlertMessage, appName))
                .setMessage(Utils.getLocalString(context,
                        "refreshNotificationDialogMessage",
                        R.string.refreshNotificationDialogMessage, appName))
                .addAction(action)
                .setAutoCancel(true)
                .build();
        notification.show(context);
    }

    /**
     * Builds an intent that force-starts the app with a load request for this app id and branch,
     * with update state 1, branch-selected set and setNotCheckUpdate(false). FLAG_ONE_SHOT lets it
     * fire once. FLAG_CANCEL_CURRENT replaces a matching pending intent left over from an earlier
     * push.
     */
    private static PendingIntent createUpdateAppPendingIntent(Context context, long applicationId, int branchCode) {
        AppLoadRequest request = new AppLoadRequest(applicationId, branchCode);
        request.setUpdateState(1);
        request.setBranchSelected(true);
        request.setNotCheckUpdate(false);
        return PendingIntent.getActivity(context, 0, ((SnappiiApplication) context.getApplicationContext())
                .getAppModule().getAppRestarter().forceStart(context, request),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void sendEvent(long applicationId, ConfigVersion version, int branchCode, String appName) {
        // Posted sticky so that a subscriber registering after this push still receives the latest
        // new-version event.
        EventBus.getDefault().postSticky(new BusMessages.NewVersionAppEvent(applicationId,
                branchCode, version, appName));
    }

}
