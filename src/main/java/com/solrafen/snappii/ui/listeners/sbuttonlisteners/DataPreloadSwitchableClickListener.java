package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.SOfflineButtonProgressView;

/**
 * A preload button with an offline mode: online, a click preloads the data and then switches the
 * app to offline mode; offline, a click switches back to online mode without loading.
 */
public class DataPreloadSwitchableClickListener extends DataPreloadClickListenerBase {
    private final SOfflineButtonProgressView view;

    public DataPreloadSwitchableClickListener(Context context, DataPreloadButton button, SOfflineButtonProgressView view) {
        super(context, button);
        this.view = view;
    }

    @Override
    public void execute() {
        // When offline, a click only switches back to online. No load runs, so
        // updateLoadingProgress is not called on this path.
        if (DataPreloadManager.getInstance().isOffline()) {
            DataPreloadManager.getInstance().changeOfflineState();
        } else {
            super.execute();
        }
    }

    @Override
    protected void onSuccessLoading() {
        super.onSuccessLoading();
        // The switch to offline comes after the base success handling, so only a load that reaches
        // onSuccessLoading changes the state.
        DataPreloadManager.getInstance().changeOfflineState();
    }

    @Override
    void updateLoadingProgress(boolean progressStart) {
        // The manager's progress state is kept in step with this button's spinner.
        DataPreloadManager.getInstance().setProgressState(progressStart);
        view.showLoadingIndicator(progressStart);
    }
}
