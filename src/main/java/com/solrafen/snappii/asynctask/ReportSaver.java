/*
 * Builds one report record, with its form, type, icon, timestamps and completion state, as a
 * string map and stores it through DataSourceManager. save picks an icon from the report type and
 * formats the timestamp twice through the two private formatters. It adds the URL and local path
 * only for complete reports.
 */
package com.solrafen.snappii.asynctask;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.ui.view.SharedReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

public class ReportSaver {
    private final SharedReport report;
    private final Date timeStamp;
    private final String formName;
    private final Integer appDbId;

    ReportSaver(SharedReport report, Date timeStamp, String formName, Integer appDbId) {
        this.report = report;
        this.timeStamp = timeStamp;
        this.formName = formName;
        this.appDbId = appDbId;
    }

    public void save(File downloadedFile) {
        String formattedSystemTimeStamp = getReportSystemTimeStamp();
        String formattedDate = getReportDate();

        Map<String, String> values = new HashMap<>();

        int iconDrawable = -1;

        switch (report.type) {
            case PDF: iconDrawable = R.drawable.document_pdf; break;
            case XLS: iconDrawable = R.drawable.document_xls; break;
            case INVALID: iconDrawable = 0; break;
        }

        String icon = "drawable://" + iconDrawable;

        values.put("formId", report.formId);
        values.put("reportName", report.name);
        values.put("reportContentType", report.type.getValue());
        values.put("reportContentTypeEnum", report.type.getTitle());
        values.put("formName", formName);
        values.put("timestamp", formattedSystemTimeStamp);
        values.put("date", formattedDate);
        values.put("icon", icon);
        values.put("isComplete", String.valueOf(report.isComplete));
        values.put("reportId", String.valueOf(report.reportId));
        values.put("appDbId", Integer.toString(appDbId));

        // downloadedFile is read only for complete reports, so incomplete reports store no URL or
        // path.
        if (report.isComplete) {
            values.put("reportUrl", report.url);
            values.put("localPath", downloadedFile.getPath());
        }

        // Failures while storing are logged, not thrown to the caller.
        try {
            final DataSourceManager dataSourceManager = DataSourceManager.getInstance();
            dataSourceManager.add(-1, values);
        } catch (Exception e) {
            Timber.e(e, "on saveReportToDataSource");
        }
    }

    private String getReportSystemTimeStamp() {
        final String timestampPattern = "yyyy-MM-dd'T'HH:mm:ss.0000000Z";
        SimpleDateFormat formatter = new SimpleDateFormat(timestampPattern, Locale.US);
        // Uses the first zone ID whose raw offset is zero. In the pattern, the seven zeros are
        // literal text and Z prints the offset.
        formatter.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));

        return formatter.format(timeStamp);
    }

    private String getReportDate() {
        // Same format and zone as the system timestamp, but the time part is the literal text
        // 00:00:00, so only the date varies.
        final String timestampPattern = "yyyy-MM-dd'T'00:00:00.0000000Z";
        SimpleDateFormat formatter = new SimpleDateFormat(timestampPattern, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]));

        return formatter.format(timeStamp);
    }
}
