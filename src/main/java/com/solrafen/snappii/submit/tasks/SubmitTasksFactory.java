/*
 * Builds the ordered task lists for submitting a form. createPrepareTasks returns the preparation
 * steps to run before submission: radio-button handling always, then file upload and PDF update
 * only when there is a connection. createSubmitTasks sorts the form's actions by priority and maps
 * each one, by its action type string, to a concrete FormSubmitTask. The private helpers decide
 * which preparation steps are needed and the order in which actions run.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.submit.SubmitFormData;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubmitTasksFactory {

    public static List<FormSubmitTask> createSubmitTasks(SubmitFormData submitFormData) {
        List<FormAction> actions = submitFormData.getActions();
        SFormValue formValue = submitFormData.getFormValue();
        SubmitInfoRecord submitInfo = submitFormData.getSubmitInfo();
        FormSubmitTaskRecord.UserChosenReportType userChosenReportType = submitFormData.getReportType();
        UniversalForm formControl = submitFormData.getUniversalForm();
        String formRequestId = submitFormData.getFormRequestId();
        // The sort mutates the list returned by getActions in place. Collections.sort is stable,
        // so actions that compare equal keep their configured order.
        Collections.sort(actions, new ActionComparator());
        Config config = SnappiiApplication.getConfig();
        List<FormSubmitTask> submitTasks = new ArrayList<>();
        for (FormAction action : actions) {
            // When the form is a UniversalFormControl with auto list operation enabled,
            // data-source actions are dropped here and get no task.
            if (action.isDataSourceAction() && formControl instanceof UniversalFormControl && ((UniversalFormControl) formControl).isAutoListOperation()) {
                continue;
            }
            submitTasks.add(createTask(config, formControl, action, formValue, userChosenReportType, submitInfo, formRequestId));
        }
        return submitTasks;
    }

    public static List<PrepareTask> createPrepareTasks(SFormValue formValue, List<FormAction> actions, SubmitInfoRecord submitInfo, boolean hasConnection) {
        List<PrepareTask> prepareTasks = new ArrayList<>();
        Config config = SnappiiApplication.getConfig();
        Integer dbAppId = submitInfo.getAppDbId();
        int userId = submitInfo.getUserId();
        // The radio-button task is added first and unconditionally, so the list is never empty.
        prepareTasks.add(new PrepareRadioButtonTask(formValue));
        // Both network-bound preparation steps are skipped when there is no connection, even if
        // they would otherwise be needed.
        if (needToUploadFiles(config, actions) && hasConnection) {
            prepareTasks.add(new PrepareUploadFilesTask(formValue, dbAppId, userId));
        }

        if (needUpdatePdfDocument(formValue) && hasConnection) {
            prepareTasks.add(new PreparePdfDocumentTask(formValue, dbAppId, userId));
        }

        return prepareTasks;
    }

    private static FormSubmitTask createTask(Config config, UniversalForm formControl, FormAction action, SFormValue formValue,
                                             FormSubmitTaskRecord.UserChosenReportType userChosenReportType, SubmitInfoRecord submitInfo, String formRequestId) {
        FormSubmitTask task = null;
        // The checks run in order, so the data-source test is reached only for types that are not
        // login, sign-up, email or submit. If the action type is null, the first two
        // constant-first comparisons pass and the first getActionType().equals call throws a
        // NullPointerException.
        if ("submitLogin".equals(action.getActionType())) {
            task = new SendToLoginTask(action, formValue, formControl, submitInfo);
        } else if ("submitSignUp".equals(action.getActionType())) {
            task = new SendToSignupTask(action, formValue, formControl, submitInfo);
        } else if (action.getActionType().equals("email")) {
            task = new SendToEmailTask(formControl, action, formValue, userChosenReportType, submitInfo, formRequestId);
        } else if (action.getActionType().equals("submit")) {
            task = new SubmitFormTask(formControl, action, formValue, userChosenReportType, submitInfo, formRequestId);
        } else if (action.isDataSourceAction()) {
            // Command mode selects a custom command task; otherwise the action writes to the data
            // source directly. Both receive the config so they can resolve the data source.
            task = action.isUseCommandMode() ? new CustomDataSourceCommandTask(config, action, formValue) : new SendToDatasourceTask(config, action, formValue);
        } else if (action.getActionType().equals("serverRequest")) {
            task = new SendToServerTask(action, formValue, formControl);
        } else if (action.getActionType().equals("submitPayment")) {
            task = new SendToPaymentTask(config, action, formValue);
        } else if (action.getActionType().equals("submitAddCard")) {
            task = new AddStripeCardTask(config, action, formValue);
        } else if (action.getActionType().equals("submitEditCard")) {
            task = new EditCardInStripeTask(config, action, formValue);
        } else if ("submitPdfForm".equals(action.getActionType())) {
            task = new SubmitPdfFormTask(action, formValue);
        }
        // Any type that matches none of the branches fails fast instead of producing a null task.
        if (task == null) {
            throw new RuntimeException("Unsupported action type: " + action.getActionType());
        }
        return task;
    }

    // Files are uploaded unless every action targets a local data source.
    private static boolean needToUploadFiles(Config currentConfig, List<FormAction> actions) {
        // The method returns true at the first action that is not a data-source action, or whose
        // data source is found and remote. For example, a local data-source action followed by an
        // email action gives true at the email action. An empty list gives false.
        for (FormAction action : actions) {
            if (action.isDataSourceAction()) {
                DataSource dataSource = currentConfig.getDataSourceById(action.getDataSourceId());
                // A data-source action whose id has no matching DataSource counts the same as a
                // local one and does not trigger an upload.
                if (dataSource == null || !dataSource.isRemote()) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean needUpdatePdfDocument(SFormValue formValue) {
        boolean needUpdatePdfForm = false;
        List<SValue> values = formValue.getValues();
        // Only the form's top-level values are scanned, and the loop stops at the first
        // SPdfDocumentValue.
        for (SValue sValue : values) {
            if (sValue instanceof SPdfDocumentValue) {
                needUpdatePdfForm = true;
                break;
            }
        }
        return needUpdatePdfForm;
    }

    /**
     * Orders login and sign-up actions first, then submitByDatasource actions, then everything
     * else. For example, [email, submitByDatasource, submitLogin] sorts to [submitLogin,
     * submitByDatasource, email].
     */
    private static class ActionComparator implements Comparator<FormAction> {

        @Override
        public int compare(FormAction action1, FormAction action2) {
            int action1Priority = 0;
            if ("submitLogin".equals(action1.getActionType()) || "submitSignUp".equals(action1.getActionType())) {
                action1Priority++;
            }
            int action2Priority = 0;
            if ("submitLogin".equals(action2.getActionType()) || "submitSignUp".equals(action2.getActionType())) {
                action2Priority++;
            }

            // If either action is login or sign-up, only that priority decides the order, and two
            // login or sign-up actions compare equal.
            boolean hasSubmitLogin = action1Priority != 0 || action2Priority != 0;
            boolean isAction1Extended = "submitByDatasource".equals(action1.getActionType());
            boolean isAction2Extended = "submitByDatasource".equals(action2.getActionType());
            // A negative return places action1 first, so the higher priority runs earlier.
            if (hasSubmitLogin) {
                if (action1Priority == action2Priority) {
                    return 0;
                } else {
                    return action1Priority > action2Priority ? -1 : 1;
                }
            } else if (isAction1Extended == isAction2Extended) {
                return 0;
            } else {
                return isAction1Extended ? -1 : 1;
            }
        }

    }


}
