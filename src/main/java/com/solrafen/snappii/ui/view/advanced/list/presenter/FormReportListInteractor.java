package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.asynctask.ReportDownloader;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.utils.FileUtils;

import io.reactivex.Single;

import java.io.File;

/**
 * The file of a saved report (ReportSaver's record): its local copy, or else downloaded again from
 * its URL (the report link the server gives for its id when the record has none).
 */
public class FormReportListInteractor {

    public Single<File> getReport(DatasourceItem item, NewSnappiiRequestor requestor) {
        // The whole lookup and download run, blocking, on the thread that subscribes.
        return Single.fromCallable(() -> {
            String localPath = item.getRawValues().get("localPath");
            // A local copy that still exists is returned without a download.
            if (localPath != null && FileUtils.isFileExists(localPath)) {
                return new File(localPath);
            }
            SharedReport report = new SharedReport();
            report.reportId = item.getRawValues().get("reportId");
            report.url = item.getRawValues().get("reportUrl");
            // With no stored URL, the server is asked for the link by the report id, which may
            // itself be null.
            if (report.url == null) {
                report.url = requestor.getReportLink(report.reportId);
            }
            // Only the exact XLS MIME type means XLS. Any other or missing content type counts as
            // PDF.
            report.type = SharedReport.Type.XLS.getValue().equals(item.getRawValues().get("reportContentType"))
                    ? SharedReport.Type.XLS : SharedReport.Type.PDF;
            report.isComplete = true;
            return new ReportDownloader(report, false, null, 0).load();
        });
    }
}
