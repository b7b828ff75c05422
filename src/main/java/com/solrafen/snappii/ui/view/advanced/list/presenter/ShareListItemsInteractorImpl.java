/*
 * Turns a list's selected records into a server-made PDF report, in one of two ways. makePdf asks
 * the server for the report, downloads the file at the link it returns, and emits the saved file.
 * sendPdf sends the same request with the data source's name and a true flag and ignores the
 * reply. Both run only when subscribed to.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.FileUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shares a list's selected records as a PDF report that the server makes
 * (NewSnappiiRequestor.sendDataItemsPDF): fetched to the device, or e-mailed by the server.
 */
public class ShareListItemsInteractorImpl {
    private final AdvancedControl control;

    public ShareListItemsInteractorImpl(AdvancedControl control) {
        this.control = control;
    }

    public Single<File> makePdf(Collection<DatasourceItem> items, DataSource dataSource, NewSnappiiRequestor requestor) {
        return Single.fromCallable(() -> {
            // The items are copied into a new list before being sent.
            String link = requestor.sendDataItemsPDF(new ArrayList<>(items), control, null, false);
            File dir = new File(SnappiiApplication.getContext().getFilesDir(), "shared");
            dir.mkdirs();
            // Named after the data source, so sharing the same source again overwrites the earlier
            // file.
            File file = new File(dir, dataSource.getName() + ".pdf");
            // The response is closed by the try block on every path; a failed status or a missing
            // body becomes an IOException, which the Single emits as an error.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("Report download failed: " + response.code());
                }
                FileUtils.writeStreamToFile(response.body().byteStream(), file);
            }
            return file;
        });
    }

    public Completable sendPdf(Collection<DatasourceItem> items, DataSource dataSource, NewSnappiiRequestor requestor) {
        return Completable.fromAction(() -> requestor.sendDataItemsPDF(new ArrayList<>(items), control, dataSource.getName(), true));
    }
}
