// A small replacement, for this build, of the permission library that the app's maker ships:
// the explanation shown after a refusal, whose positive button opens the app's settings page.
package snappii.store2phone.com.permissiondispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class PermissionDialog {

    private final Builder builder;

    private PermissionDialog(Builder builder) {
        this.builder = builder;
    }

    public void showExplanation() {
        final Context context = builder.context;
        new AlertDialog.Builder(context)
                .setMessage(builder.message)
                .setPositiveButton(builder.openSettingsButton, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                })
                .setNegativeButton(builder.negativeButtonText, null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String openSettingsButton;
        private String negativeButtonText;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder withContext(Context context) {
            return new Builder(context);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOpenSettingsButton(String label) {
            this.openSettingsButton = label;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }
    }
}
