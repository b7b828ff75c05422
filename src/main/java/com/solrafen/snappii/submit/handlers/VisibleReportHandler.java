/*
 * Gathers the shared reports from a form submission's action results and, depending on the
 * report's sharing mode, either asks the user what to do or downloads them straight away.
 * Downloads run one after another on an IO thread while a progress dialog shows on the main
 * thread. When viewing is requested, each downloaded file is opened through a chooser of matching
 * viewer apps, leaving out activities of the BaseSplashScreen class. handleResults must run first,
 * because it fills the list that downloadReports reads, and the progress dialog is shared across
 * downloads.
 */
package com.solrafen.snappii.submit.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.asynctask.ReportDownloader;
import com.solrafen.snappii.submit.Report;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.ui.activities.BaseSplashScreen;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class VisibleReportHandler implements SharedReportHandler {
    private final Context context;
    private Report report;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressDialog dlg;
    private List<SharedReport> sharedReports;

    public VisibleReportHandler(Context context, Report report) {
        this.context = context;
        this.report = report;
    }

    @Override
    public void handleResults(List<ActionResult> actionResults) {
        // A fresh list on each call, so reports from an earlier submission are not downloaded
        // again.
        sharedReports = new ArrayList<>();
        for (ActionResult res : actionResults) {
            if (res.hasReports() && !res.getReports().isEmpty()) {
                sharedReports.addAll(res.getReports());
            }
        }
        // BY_INPUT_CHOICE downloads and opens reports only when isInputSelected is true;
        // otherwise, and for any mode not listed, nothing is downloaded.
        switch (report.sharingMode) {
            case BY_USER_CHOICE:
                showChooseReportActionDialog(VisibleReportHandler.this::downloadReports);
                break;
            case SAVE_OPTIONAL_VIEW:
                showOkViewReportActionDialog(VisibleReportHandler.this::downloadReports);
                break;
            case ALWAYS:
                downloadReports(true);
                break;
            case SAVE:
                downloadReports(false);
                break;
            case BY_INPUT_CHOICE:
                if (report.isInputSelected) {
                    downloadReports(true);
                }
                break;
        }
    }

    /**
     * OK downloads without opening and View downloads and opens; dismissing the dialog any other
     * way downloads nothing.
     */
    private void showOkViewReportActionDialog(Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage(Utils.getLocalString("formSubmissionSuccessMessage"))
                .setTitle(Utils.getLocalString("formSubmissionTitle"))
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (d, i) -> callback.onDownload(false))
                .setNeutralButton(Utils.getLocalString("viewButton", "View"), (d, i) -> callback.onDownload(true))
                .show();
    }

    private void showChooseReportActionDialog(Callback callback) {
        CharSequence[] options = {
                Utils.getLocalString("viewAndSaveReport", "View and save"),
                Utils.getLocalString("justSaveReport", "Just save"),
                Utils.getLocalString("nothingDoWithReport", "Nothing")
        };

        new AlertDialog.Builder(context)
                .setTitle(report.reportDialogTitle)
                .setSingleChoiceItems(options, 0, null)
                .setPositiveButton(Utils.getLocalString("OkButton", "Ok"), (d, i) -> {
                    // Position 0 downloads and opens, 1 only downloads, and 2 ("Nothing") matches
                    // neither branch, so no download starts; position 0 is pre-checked.
                    int selectedPosition = ((AlertDialog) d).getListView().getCheckedItemPosition();
                    if (selectedPosition == 0) {
                        callback.onDownload(true);
                    } else if (selectedPosition == 1) {
                        callback.onDownload(false);
                    }
                    d.dismiss();
                })
                .show();
    }

    private void downloadReports(boolean needShow) {
        int appId = SnappiiApplication.getConfig().getAppDbId();
        showProgress();
        // concatMap keeps the downloads sequential and in list order, subscribeOn moves the
        // blocking load() calls onto the IO scheduler, and results arrive on the main thread. An
        // empty list completes at once and just hides the progress dialog.
        Observable.fromIterable(sharedReports)
                .concatMap(report -> {
                    // The lambda parameter shadows the report field, so this.report is needed to
                    // reach the form name.
                    ReportDownloader downloader = new ReportDownloader(report, true, this.report.formName, appId);
                    File file = downloader.load();
                    return Observable.just(new ReportResult(report.type.getValue(), file));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ReportResult>() {
                    @Override
                    public void onNext(ReportResult reportResult) {
                        // When needShow is false, each file is still downloaded but never opened.
                        if (needShow) {
                            viewReport(reportResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream, so reports after the failing one are not
                        // downloaded.
                        Timber.e(e);
                        hideProgress();
                        Toast.makeText(context, "Report is not ready. Try again later", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                    }
                });
    }


    private void showProgress() {
        // The first call creates an indeterminate dialog; later calls show the same instance
        // again.
        if (dlg == null) {
            dlg = ProgressDialog.show(context, "", Utils.getLocalString("loadingLabel"), true);
        } else {
            dlg.show();
        }
    }

    private void hideProgress() {
        // Any exception from dismiss is logged so that it does not escape the observer callback.
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {
            Timber.e(e, "onPostExecute");
        }
    }

    private void viewReport(ReportResult reportResult) {
        // A false result means no activity other than the splash screen can view this MIME type.
        if (!filterAppAndShowChooser(reportResult)) {
            Timber.e("No viewers");
            Toast.makeText(context, "No viewers", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one ACTION_VIEW intent per matching package, each carrying read permission on the
     * provider URI, so only those apps appear in the chooser.
     */
    private boolean filterAppAndShowChooser(ReportResult reportResult) {
        final Uri uri = FileUtils.convertUriForFileProvider(context, reportResult.file);

        List<Intent> targetedShareIntents = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, reportResult.type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            boolean isSomeActivities = false;
            for (ResolveInfo resolveInfo : resInfo) {
                // Matching is by activity class name, so the app's own splash activity is never
                // offered as a viewer.
                if (!resolveInfo.activityInfo.name.equals(BaseSplashScreen.class.getName())) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_VIEW);
                    targetedShareIntent.setDataAndType(uri, reportResult.type);
                    targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
                    targetedShareIntents.add(targetedShareIntent);
                    isSomeActivities = true;
                }
            }
            if (!isSomeActivities) {
                return false;
            }
            // The first targeted intent becomes the chooser's main target and the rest go in
            // EXTRA_INITIAL_INTENTS; with three viewers, one is removed here and two are passed as
            // extras.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            context.startActivity(chooserIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pairs the MIME type string, taken from report.type.getValue(), with the downloaded file for
     * setDataAndType.
     */
    static class ReportResult {
        String type;
        File file;

        ReportResult(String type, File file) {
            this.type = type;
            this.file = file;
        }
    }

    /**
     * needShow is true when the downloaded files should also be opened.
     */
    interface Callback {
        void onDownload(boolean needShow);
    }
}
