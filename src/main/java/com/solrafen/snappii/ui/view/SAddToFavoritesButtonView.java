/*
 * Shows an add-to-favorites button that switches to a remove state when the bound data source item
 * is already in the current user's favorites. In REFERENCE mode refresh queries the favorites data
 * source on an io thread and shows a loading indicator meanwhile. Back on the main thread it sets
 * the button state and remembers the primary key of the favorites record it found. While attached
 * to a window, the view listens for invalidation of the control's data source and refreshes when a
 * favorites record referencing its item is added or when the remembered key is among the changed
 * keys.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Button to add/remove selected value from a list of favorites.
 */
public class SAddToFavoritesButtonView extends SViewProgressWrapper<SImageValue, SCustomButtonView<SImageValue, AddToFavoritesButton>, AddToFavoritesButton> implements DataSourceInvalidateListener, Refreshable, StatesSupporting {

    private DatasourceItem datasourceItem;
    /**
     * Primary key of the favorites record found for datasourceItem; it is empty when none was
     * found, which turns off the key match in needToRefresh.
     */
    private String favoritesItemPrimaryKey = "";
    private Control linkedControl;
    /**
     * POSITIVE shows the add image and title, NEGATIVE the remove ones; see setButtonState.
     */
    private ButtonState buttonState;
    /**
     * Holds the refresh request and any subscription passed to addSubscription; it is cleared in
     * onDetachedFromWindow.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public SAddToFavoritesButtonView(SCustomButtonView<SImageValue, AddToFavoritesButton> view, AddToFavoritesButton control) {
        super(view, control);
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    /**
     * The wrapper fills its parent on both axes.
     */
    public static SAddToFavoritesButtonView createView(Context context, AddToFavoritesButton control, DatasourceItem datasourceItem) {
        SCustomButtonView<SImageValue, AddToFavoritesButton> buttonView = new SCustomButtonView<>(context, control);
        SAddToFavoritesButtonView view = new SAddToFavoritesButtonView(buttonView, control);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setDatasourceItem(datasourceItem);

        return view;
    }

    @Override
    protected void init() {
        super.init();

        String linkedControlId = getControl().getLinkedControlId();
        // A blank linked control id leaves linkedControl null, and the positive title then comes
        // from this control.
        if (StringUtils.isNotBlank(linkedControlId)) {
            linkedControl = SnappiiApplication.getConfig().getControlById(linkedControlId);
        }
        buttonState = ButtonState.POSITIVE;
    }

    private Control getLinkedControl() {
        return linkedControl;
    }

    @Override
    public void refresh() {
        AddToFavoritesButton control = getControl();

        //need to request from favorites list only in REFERENCE mode
        if (control.getFavoritesMode() == FavoritesUtils.FavoritesMode.REFERENCE && datasourceItem != null) {

            // Other modes or a missing datasourceItem leave the button state as it is. The
            // indicator is hidden again in onComplete or onError.
            showLoadingIndicator(true);

            // Flowable.create turns the callback of FavoritesUtils.requestFromFavorites into one
            // item followed by completion, or into an error. With subscribeOn(Schedulers.io()) the
            // request starts on an io thread, and observeOn moves the subscriber's calls to the
            // main thread, where views may be touched. The subscriber is kept in
            // compositeDisposable, so detaching the view stops it.
            compositeDisposable.add(Flowable.create(new FlowableOnSubscribe<DataSourceSelectResult>() {
                @Override
                public void subscribe(final FlowableEmitter<DataSourceSelectResult> emitter) throws Exception {
                    FavoritesUtils.requestFromFavorites(datasourceItem, SnappiiApplication.getInstance().getUserInfo().getID(),
                            control.getDataSourceId(), new AsyncHandler<DataSourceSelectResult>() {
                                @Override
                                public void onSuccess(DataSourceSelectResult value) {
                                    emitter.onNext(value);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onError(Exception e) {
                                    emitter.onError(e);
                                    emitter.onComplete();
                                }
                            });
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSubscriber<DataSourceSelectResult>() {
                        @Override
                        public void onNext(DataSourceSelectResult result) {

                            // A successful result with at least one record means the item is
                            // already a favorite. The first record's key is kept so that a later
                            // invalidation of that record can be matched.
                            if (result.isSuccess() && result.getTotal() > 0) {
                                setButtonState(ButtonState.NEGATIVE);
                                favoritesItemPrimaryKey = result.getItems().get(0).getPrimaryKey();

                            } else {
                                // Any other outcome, including a failed result, resets the button
                                // to the add state and forgets the key.
                                setButtonState(ButtonState.POSITIVE);
                                favoritesItemPrimaryKey = "";
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            showLoadingIndicator(false);
                        }

                        @Override
                        public void onComplete() {
                            showLoadingIndicator(false);
                        }
                    }));
        }

    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is registered here and unregistered in onDetachedFromWindow under the same
        // data source id from the control.
        super.onAttachedToWindow();
        int dataSourceId = getControl().getDataSourceId();
        DataSourceManager.getInstance().registerInvalidateListener(this, dataSourceId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear disposes the pending subscriptions but leaves the CompositeDisposable usable, so a
        // refresh after reattaching can still add to it.
        compositeDisposable.clear();
        int dataSourceId = getControl().getDataSourceId();
        DataSourceManager.getInstance().unregisterInvalidateListener(this, dataSourceId);
    }

    public void setButtonState(ButtonState buttonState) {
        SImageValue value = getValue();

        // With no value nothing changes, not even the stored buttonState.
        if (value == null) {
            Timber.d("Value of AddToFavoritesButton is null");
            return;
        }

        this.buttonState = buttonState;
        String imageUrl;
        String title;
        AddToFavoritesButton control = getControl();

        if (buttonState == ButtonState.NEGATIVE) {
            imageUrl = control.getRemoveImageUrl();
            title = control.getRemoveTitle();
        } else {
            imageUrl = control.getImageUrl();
            // In the positive state the linked control's title, when there is one, takes
            // precedence over this control's title.
            if (getLinkedControl() != null) {
                title = getLinkedControl().getTitle();
            } else {
                title = control.getTitle();
            }
        }

        value.setPath(imageUrl);
        value.setTextValue(title);
        // The updated SImageValue is set again so the button shows the new image and title.
        setValue(value);

        //update title value of linked label
        SView label = getLinkedLabel();
        // The label returned by getLinkedLabel, when there is one, gets the same title as the
        // button.
        if (label != null) {
            SValue labelValue = label.getValue();
            labelValue.setTextValue(title);
            label.setValue(labelValue);
        }

    }

    public ButtonState getButtonState() {
        return buttonState;
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, Reason reason, List<String> keys, Map<String, String> params) {

        AddToFavoritesButton control = getControl();
        // Events for other data sources, or any mode other than REFERENCE, are ignored.
        if (dataSourceId == control.getDataSourceId() && control.getFavoritesMode() == FavoritesUtils.FavoritesMode.REFERENCE) {

            if (needToRefresh(reason, keys, params)) {
                // refresh touches the view, so it runs directly on the UI thread and is otherwise
                // posted to the view's message queue.
                if (ViewUtils.isInUIThread()) {
                    refresh();
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        }
    }

    /**
     * True in two cases. First, a RECORD_ADDED event whose params carry REFERENCE_PRIMARY_KEY
     * equal to this item's primary key, e.g. item key "42" with a params value of "42". Second, a
     * remembered favorites key found in keys whatever the reason, e.g. favoritesItemPrimaryKey "7"
     * with keys ["7"].
     */
    private boolean needToRefresh(Reason reason, List<String> keys, Map<String, String> params) {
        String referencePrimaryKey = (datasourceItem != null) ? datasourceItem.getPrimaryKey() : null;

        //need to refresh button when related datasource record was added to favorites
        return (reason == Reason.RECORD_ADDED
                && params != null
                && params.containsKey(FavoritesUtils.REFERENCE_PRIMARY_KEY)
                && referencePrimaryKey != null
                && referencePrimaryKey.equals(params.get(FavoritesUtils.REFERENCE_PRIMARY_KEY))) || (StringUtils.isNotEmpty(favoritesItemPrimaryKey) && keys.contains(favoritesItemPrimaryKey));
    }

    /**
     * Adds an outside subscription to this view's CompositeDisposable, so it is disposed when the
     * view is detached.
     */
    public void addSubscription(Disposable subscribe) {
        compositeDisposable.add(subscribe);
    }
}
