/*
 * Works out where a shared report is stored under the app's "reports" folder. When the report is
 * complete, it fetches the report's content with a blocking OkHttp call on the calling thread.
 * When asked, it then records the file through ReportSaver.
 */
package com.solrafen.snappii.asynctask;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a report of a submitted form into the app's files and, when asked, records it in the
 * saved reports; runs on the calling thread.
 */
public class ReportDownloader {
    private final SharedReport report;
    private final boolean save;
    private final String formName;
    private final int appDbId;

    public ReportDownloader(SharedReport report, boolean save, String formName, int appDbId) {
        this.report = report;
        this.save = save;
        this.formName = formName;
        this.appDbId = appDbId;
    }

    public File load() throws IOException {
        File dir = new File(SnappiiApplication.getContext().getFilesDir(), "reports");
        dir.mkdirs();
        // Any type other than XLS gets ".pdf". For example, report 42 of type XLS becomes
        // reports/42.xls.
        String extension = report.type == SharedReport.Type.XLS ? ".xls" : ".pdf";
        File file = new File(dir, report.reportId + extension);
        // An incomplete report is not fetched, yet its file is still saved when asked and
        // returned, even though it may not exist.
        if (report.isComplete) {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(report.url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("Report download failed: " + response.code());
                }
                FileUtils.writeStreamToFile(response.body().byteStream(), file);
            }
        }
        if (save) {
            new ReportSaver(report, new Date(), formName, appDbId).save(file);
        }
        return file;
    }
}
