/*
 * Queues a file download for a browser button. execute resolves the URL through getUrl and checks
 * that a URL and a network connection exist. It then builds a DownloadManager request and enqueues
 * it with the system download service. The download runs in that service; this class only queues
 * it and returns.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * A browser button set to download: the file at its URL (the record's field when the button names
 * one, otherwise the fixed URL) is fetched by the system's download manager into Downloads.
 */
public class SBrowserDownloadFileListener implements Executor {
    private final Context context;
    private final Control control;
    private final SFormValue formValue;

    public SBrowserDownloadFileListener(Context context, Control control, SFormValue formValue) {
        this.context = context;
        this.control = control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        String url = getUrl(BrowserButton.getBrowserControl(control));
        // A blank URL, from neither the field nor the fixed setting, ends the tap with only a log
        // entry and no message to the user.
        if (StringUtils.isBlank(url)) {
            Timber.e("No URL to download for %s", control.getControlId());
            return;
        }
        if (!Utils.isConnected()) {
            Toast.makeText(context, Utils.getLocalString("noInternetConnection", "No internet connection."), Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = Uri.parse(url);
        // The name is the URL's last path segment: a path ending in /files/report.pdf gives
        // report.pdf, and a URL with no path falls back to "download". The same name is the
        // notification title and the file name in Downloads.
        String fileName = StringUtils.defaultIfBlank(uri.getLastPathSegment(), "download");
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * The record's field wins. When the button names a field and the record has a value for it,
     * that value's text is returned even if blank, and execute then rejects it instead of falling
     * back to the fixed URL.
     */
    private String getUrl(BrowserButton browserButton) {
        String fieldId = browserButton.getUrlFieldId();
        if (StringUtils.isNotBlank(fieldId) && formValue != null && formValue.getDatasourceItem() != null) {
            SValue value = DataSourceUtils.getValueFromDSByFieldId(formValue.getDatasourceItem(), fieldId);
            if (value != null) {
                return value.getTextValue();
            }
        }
        return browserButton.getUrl();
    }
}
