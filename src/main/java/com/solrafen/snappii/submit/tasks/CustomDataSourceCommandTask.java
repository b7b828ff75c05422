/*
 * Builds a custom list operation command from the app, user, device, the action's data source and
 * command, the form's values mapped to data source fields as JSON, and the key of the form's
 * record, then runs it synchronously through the shared requestor. Success comes from the server's
 * answer, and only a successful command syncs the data source with its listeners. Any exception
 * becomes a network-error result when a NetworkException is in its cause chain, else a plain
 * failed result.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.database.DataSourceCustomCommandResult;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.CustomListOperationCommand;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import timber.log.Timber;

/**
 * The "submitByDatasource (command mode)" action: the server runs the action's command on its data
 * source with the form's values (by data source field) and the key of the form's record, if it
 * has one; the data source's listeners then refresh.
 */
class CustomDataSourceCommandTask extends FormSubmitTask {
    private final Config config;

    CustomDataSourceCommandTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    @Override
    public void run() {
        FormAction action = getAction();
        // Starts as a failure, so a command answered without success leaves success false and no
        // message.
        ActionResult result = new ActionResult(false);
        try {
            DatasourceItem item = getFormValue().getDatasourceItem();
            CustomListOperationCommand command = new CustomListOperationCommand.Builder()
                    .param("appDbId", config.getAppDbId())
                    .param("userId", SnappiiApplication.getInstance().getUserInfo().getID())
                    .param("deviceId", Utils.getDeviceId())
                    .param("datasourceId", action.getDataSourceId())
                    .param("command", action.getCommand())
                    .param("values", new Gson().toJson(DataSourceUtils.getDatasourceValues(config, action.getDataSourceId(), getFormValue().getValues())))
                    .param("snappiiPrimaryKey", item != null ? item.getPrimaryKey() : null)
                    .param("format", "json")
                    .build();
            DataSourceCustomCommandResult commandResult = NewSnappiiRequestor.getSharedInstance().executeCustomListOperation(command);
            result.setSuccess(commandResult.isSuccess());
            if (commandResult.isSuccess()) {
                // Listeners are synced only after a successful command; a refused one leaves them
                // as they were.
                DataSourceManager.getInstance().syncDatasourceWithListeners(action.getDataSourceId());
            }
        } catch (Exception e) {
            Timber.e(e);
            result = NetworkErrorActionResult.of(e);
        }
        // Success of the task follows the result, so a network-error result here is what lets
        // SyncFormSubmit keep the action for resending.
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    @Override
    public boolean canRunOffline() {
        // Needs the server, so an offline run skips it.
        return false;
    }
}
