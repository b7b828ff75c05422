/*
 * Runs as a button action. It reads the form's DatasourceItem and uses the button's favorites mode
 * and the view's current ButtonState to decide between adding and removing. The data-source write
 * runs on the io scheduler while the view shows a loading indicator. The indicator is cleared on
 * the main thread whether the write succeeds or fails.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.ButtonState;
import com.solrafen.snappii.ui.view.SAddToFavoritesButtonView;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Adds the form's record to the button's favorites data source, or removes it when the button
 * shows it is already there. In reference mode the favorite keeps only the record's key
 * (referencePrimaryKey) and the button's state follows the data source; otherwise each tap adds
 * a copy of the record's values.
 */
public class SAddToFavoritesClick implements Executor {
    private final Context context;
    private final SAddToFavoritesButtonView view;
    private final AddToFavoritesButton button;
    private final SFormValue formValue;

    public SAddToFavoritesClick(Context context, SAddToFavoritesButtonView view, View parentView, Control control, SFormValue formValue) {
        this.context = context;
        this.view = view;
        this.button = (AddToFavoritesButton) control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        final DatasourceItem item = formValue != null ? formValue.getDatasourceItem() : null;
        // Without a record or its primary key there is nothing to store or to match against, so
        // the tap only logs and stops.
        if (item == null || item.getPrimaryKey() == null) {
            Timber.e("No record to add to favorites");
            return;
        }
        // Both flags are read on the calling thread before the background work starts, and the
        // lambda uses these captured values, so it decides from the state at the moment of the
        // tap.
        final boolean reference = button.getFavoritesMode() == FavoritesUtils.FavoritesMode.REFERENCE;
        final boolean remove = view.getButtonState() == ButtonState.NEGATIVE;
        view.showLoadingIndicator(true);
        view.addSubscription(Completable.fromAction(() -> {
                    DataSourceManager manager = DataSourceManager.getInstance();
                    // Removal happens only in reference mode, where it deletes every row of the
                    // favorites data source whose REFERENCE_PRIMARY_KEY equals the record's key. A
                    // NEGATIVE state in copy mode matches neither branch, so nothing is written
                    // and only the indicator is cleared.
                    if (remove && reference) {
                        manager.removeAll(button.getDataSourceId(), FavoritesUtils.REFERENCE_PRIMARY_KEY, item.getPrimaryKey());
                    } else if (!remove) {
                        // Reference mode starts from an empty map holding just the record's key
                        // and its data source id as text. Copy mode puts the raw values into a new
                        // map, so the add works on that map rather than the record's own.
                        Map<String, String> values = reference ? new HashMap<String, String>() : new HashMap<>(item.getRawValues());
                        if (reference) {
                            values.put(FavoritesUtils.REFERENCE_PRIMARY_KEY, item.getPrimaryKey());
                            values.put(FavoritesUtils.REFERENCE_DATA_SOURCE_ID, String.valueOf(item.getDataSourceId()));
                        }
                        manager.add(button.getDataSourceId(), values);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> view.showLoadingIndicator(false), e -> {
                    // On failure the error is logged, the indicator is cleared and a localized
                    // generic error toast is shown; on success the indicator is only cleared.
                    Timber.e(e);
                    view.showLoadingIndicator(false);
                    Toast.makeText(context, Utils.getLocalString("error_app_internal", "Error."), Toast.LENGTH_LONG).show();
                }));
    }
}
