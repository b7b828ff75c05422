/*
 * Prepares and stores form submissions. It copies and prunes a form's actions, takes a snapshot of
 * app, user and server into a SubmitInfoRecord, packs SubmitFormData into a FormSubmitTaskRecord,
 * and keeps that in the ORM outgoing table. sendOutgoingForms reads those records back for the
 * loaded app and build branch, rebuilds SubmitFormData and runs a SyncFormSubmit on each. It then
 * refreshes the waiting count that updateUnfinishedCount stores in shared preferences. Each
 * database method opens its own FormSubmitTaskHelper and closes it in finally.
 */
package com.solrafen.snappii.utils;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.submit.SyncFormSubmit;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Helpers of form submission: the actions to run, who submits, and the outgoing store of
 * submissions that did not finish.
 */
public class SubmitUtils {
    /**
     * Preferences file of waiting counts, one key per app and branch written as appDbId + "_" +
     * branch, e.g. "12_0".
     */
    private static final String PREF_UNFINISHED = "unfinishedSubmits";

    /**
     * A copy of the form's actions (the submit reorders it), or null when the form has none.
     */
    public static List<FormAction> getFormAction(UniversalForm form) {
        List<FormAction> actions = form.getActions();
        if (actions == null || actions.isEmpty()) {
            return null;
        }
        return new ArrayList<>(actions);
    }

    /**
     * Drops the actions that do nothing ("_"); the list is changed in place and returned.
     */
    public static List<FormAction> clearActions(List<FormAction> actions, UniversalForm form, SFormValue formValue) {
        // A null list gives a fresh empty list, so callers never get null back.
        if (actions == null) {
            return new ArrayList<>();
        }
        // Removal goes through the iterator; removing from the list inside a for-each would throw
        // ConcurrentModificationException.
        Iterator<FormAction> iterator = actions.iterator();
        while (iterator.hasNext()) {
            FormAction action = iterator.next();
            // An action with no type counts as doing nothing too.
            if (action.getActionType() == null || FormAction.ACTION_TYPE_NONE.equals(action.getActionType())) {
                iterator.remove();
            }
        }
        return actions;
    }

    /**
     * The app, user and server the submission goes to, as they are now.
     */
    public static SubmitInfoRecord getSubmitInfo() {
        SnappiiApplication app = SnappiiApplication.getInstance();
        Config config = SnappiiApplication.getConfig();
        UserLoginInfo user = app.getUserInfo();
        // The branch comes from a build resource, so stored records of different builds of one app
        // stay apart.
        int branch = app.getResources().getInteger(R.integer.appBranch);
        // With no user info the user id is -1; NumberUtils.toLong gives 0 for null or non-integer
        // text, e.g. "12" gives 12 but "1.2" gives 0.
        return new SubmitInfoRecord(app.getProcessorUrl(), config.getAppDbId(), config.getAppId(),
                user != null ? user.getID() : -1, PurchaseHelper.isSubscriptionPurchased(),
                NumberUtils.toLong(config.getAppVersion()), config.getAppState(), branch);
    }

    public static FormSubmitTaskRecord compileSubmitTask(SubmitFormData data) {
        // The actions are copied, so later changes to the data's list do not reach the stored
        // record.
        return new FormSubmitTaskRecord(data.getFormValue().getControlId(), data.getFormValue(),
                new ArrayList<>(data.getActions()), data.getSubmitInfo(), data.getFormRequestId(), data.getReportType());
    }

    public static void saveFormToOutgoing(Context context, FormSubmitTaskRecord record) {
        FormSubmitTaskHelper helper = new FormSubmitTaskHelper(context);
        try {
            // A failure is logged, not thrown, so the caller is not told the submission was not
            // kept.
            helper.getRecordDao().create(record);
        } catch (Exception e) {
            Timber.e(e, "saveFormToOutgoing");
        } finally {
            helper.close();
        }
    }

    /**
     * Counts the app's submissions waiting in the outgoing store and keeps the count in the app's
     * preferences.
     */
    public static void updateUnfinishedCount(Context context, Integer appDbId, int branch) {
        FormSubmitTaskHelper helper = new FormSubmitTaskHelper(context);
        try {
            Dao<FormSubmitTaskRecord, Integer> dao = helper.getRecordDao();
            // SelectArg binds the values as query arguments; only records of this app and branch
            // are counted.
            long count = dao.queryBuilder().where().eq("appDbId", new SelectArg(appDbId)).and().eq("branch", new SelectArg(branch)).countOf();
            // apply writes the count in the background and does not block.
            context.getSharedPreferences(PREF_UNFINISHED, Context.MODE_PRIVATE).edit()
                    .putLong(appDbId + "_" + branch, count).apply();
        } catch (Exception e) {
            Timber.e(e, "updateUnfinishedCount");
        } finally {
            helper.close();
        }
    }

    /**
     * Sends the loaded app's submissions kept in the outgoing store again, oldest first, on the
     * calling thread: a submission that finishes leaves the store, else it keeps the actions still
     * to run.
     */
    public static void sendOutgoingForms(Context context) {
        Config config = SnappiiApplication.getConfig();
        int branch = context.getResources().getInteger(R.integer.appBranch);
        FormSubmitTaskHelper helper = new FormSubmitTaskHelper(context);
        try {
            Dao<FormSubmitTaskRecord, Integer> dao = helper.getRecordDao();
            // Records are taken in ascending id order, limited to the loaded app and this build's
            // branch.
            for (FormSubmitTaskRecord record : dao.queryBuilder().orderBy("id", true).where()
                    .eq("appDbId", new SelectArg(config.getAppDbId())).and().eq("branch", new SelectArg(branch)).query()) {
                Control form = config.getControlById(record.getFormId());
                // instanceof is false for null as well, so a record whose form is no longer in the
                // definition is skipped and stays in the store.
                if (!(form instanceof UniversalForm)) {
                    Timber.e("The kept submission's form %s is not in the app", record.getFormId());
                    continue;
                }
                SubmitFormData data = new SubmitFormData((UniversalForm) form);
                data.setActions(record.getActions());
                data.setFormValue(record.getFormValue());
                data.setSubmitInfo(record.getSubmitInfo());
                data.setFormRequestId(record.getFormRequestId());
                data.setReportType(record.getReportType());
                new SyncFormSubmit().submit(data, true);
                // The outcome is read from data after submit returns: a finished submission
                // deletes the record, and anything else rewrites it.
                if (data.isFinished()) {
                    dao.delete(record);
                } else {
                    // A copy, so the record does not share its list with data.
                    record.setActions(new ArrayList<>(data.getActions()));
                    dao.update(record);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop; records not yet reached stay as they were.
            Timber.e(e, "sendOutgoingForms");
        } finally {
            helper.close();
        }
        // Runs after the helper is closed and even when sending failed, so the stored count
        // follows the table; it opens its own helper.
        updateUnfinishedCount(context, config.getAppDbId(), branch);
    }
}
