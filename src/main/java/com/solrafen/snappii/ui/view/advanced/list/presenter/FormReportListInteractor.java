package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.FileUtils;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The file of a saved report (ReportSaver's record): its local copy, or else downloaded again from
 * its URL (the report link the server gives for its id when the record has none).
 */
public class FormReportListInteractor {

    public Single<File> getReport(DatasourceItem item, NewSnappiiRequestor requestor) {
        return Single.fromCallable(() -> {
            String localPath = item.getRawValues().get("localPath");
            if (localPath != null && FileUtils.isFileExists(localPath)) {
                return new File(localPath);
            }
            String url = item.getRawValues().get("reportUrl");
            if (url == null) {
                url = requestor.getReportLink(item.getRawValues().get("reportId"));
            }
            File dir = new File(SnappiiApplication.getContext().getFilesDir(), "reports");
            dir.mkdirs();
            File file = new File(dir, item.getRawValues().get("reportId") + ".pdf");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("Report download failed: " + response.code());
                }
                FileUtils.writeStreamToFile(response.body().byteStream(), file);
            }
            return file;
        });
    }
}
