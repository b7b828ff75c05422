/*
 * A list control that downloads an RSS feed from the URL in its value's text and shows the feed's
 * items, or a message if the load fails or the feed is empty. setValue stores the value, notifies
 * the listener and calls loadData, which fetches and parses the feed on an I/O thread.
 * RssSubscriber receives the result on the main thread and calls addItems or showEmptyView, either
 * of which hides the progress bar shown since construction. The disposable field holds the load in
 * progress; a new load or detaching from the window disposes it. Tapping an item pushes a new form
 * that shows either the item itself or its link in a web view.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.GlideRequests;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.rssfeeds.RSS;
import com.solrafen.snappii.rssfeeds.RssItem;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.adapters.RSSArrayAdapter;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRSSItemValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Registers as the list's recycler listener, so rows leaving the screen are reset, and as its
 * click listener, which opens the tapped item.
 */
public class SRSSView extends FrameLayout implements AbsListView.RecyclerListener, AdapterView.OnItemClickListener, SView<SValue> {

    private SValue value;
    /**
     * Defaults to a no-op listener, so setValue can call it before any listener is set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private ListView listView;
    private RSSArrayAdapter adapter;

    private ContentLoadingProgressBar progressBar;
    private TextView emptyView;
    /**
     * Holds the load started by the latest loadData call, so a newer load or a detach can cancel
     * it.
     */
    private Disposable disposable;
    private Control control;
    /**
     * Starts as the control's id and can be replaced through setControlId; onItemClick uses it as
     * the id of the form it pushes.
     */
    private String controlId;

    public SRSSView(Context context, Control control) {
        super(context);
        this.control = control;
        controlId = control.getControlId();
        LayoutInflater.from(getContext()).inflate(R.layout.rss_view_layout, this);
        listView = findViewById(R.id.rss_list);
        Config config = SnappiiApplication.getConfig();
        // The context must be a SnappiiContext or this cast throws; the resulting font scale is
        // passed to the adapter for its rows.
        float scale = ((SnappiiContext) context).getSnappiiResources()
                .getFontSize(config.getInitTextSize());
        GlideRequests glide = GlideApp.with(context);
        adapter = new RSSArrayAdapter(getContext(), scale, glide);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setRecyclerListener(this);
        progressBar = findViewById(R.id.content_progress_bar);
        // The progress bar shows from the start and is hidden only when a result or an error
        // arrives.
        progressBar.show();
        emptyView = findViewById(R.id.empty_text);
        emptyView.setText(Utils.getLocalString("rssLoadingError"));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RssItem rssItem = adapter.getItem(position);

        // These locals shadow the fields of the same names; they describe the form being opened,
        // not this view.
        SValue value;
        String controlId;
        // An item with no link is shown in the built-in item control; otherwise its link opens in
        // a web view.
        if (rssItem.getLink().isEmpty()) {

            value = new SRSSItemValue();
            ((SRSSItemValue) value).setRssItem(rssItem);
            controlId = "rss-item-control";
        } else {
            value = new SWebViewValue();
            ((SWebViewValue) value).setUrl(rssItem.getLink());
            controlId = "web-item";
        }

        ((SnappiiButton) control).setControl(SnappiiApplication.getConfig().getControlById(controlId));

        value.setControlId(controlId);
        // The new form is keyed by this view's id and carries the item value, which is tagged with
        // the chosen control id.
        SFormValue sFormValue = new SFormValue(this.controlId);
        sFormValue.addControlValue(value);
        SnappiiApplication.getFormManager().pushForm(sFormValue);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // The listener hears of the new value before the feed starts to load.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
        // The value's text is taken as the feed URL.
        loadData(value.getTextValue());
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Hands the recycled row to the adapter so it can reset what that row holds before the row
        // is reused.
        adapter.clear(view);
    }

    /**
     * The items of the feed replace those of an earlier load. Null or empty feeds show the same
     * text as a load error, because the empty view is built only with "rssLoadingError".
     */
    private void addItems(RssItem[] items) {
        // Clearing first makes a reload replace the list rather than add to it.
        adapter.clear();
        if (items != null && items.length > 0) {
            adapter.addAll(items);
            showListView();
        } else {
            showEmptyView();
        }
    }

    private void showListView() {
        listView.setVisibility(VISIBLE);
        progressBar.hide();
        emptyView.setVisibility(GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(GONE);
        progressBar.hide();
        emptyView.setVisibility(VISIBLE);
    }

    private void loadData(String url) {
        // Disposing the earlier load stops its result from arriving after, and overwriting, this
        // one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The subscriber holds the view weakly, so a slow request does not keep a discarded view
        // in memory.
        RssSubscriber subscriber = new RssSubscriber(this);
        final Single<RssItem[]> itemsSingle = Single.create(emitter -> {
            try {
                OkHttpClient client = HttpClientFactory.createHttpClient();

                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .build();

                // The response is closed on every path, which releases its connection.
                try (Response response = client.newCall(request).execute()) {
                    // If the load was cancelled while the request ran, the response is dropped
                    // without parsing.
                    if (emitter.isDisposed()) return;
                    if (!response.isSuccessful()) {
                        // A response outside the success range becomes an error, so the empty view
                        // shows the error text.
                        emitter.onError(new IOException("Unexpected code " + response));
                    } else {

                        RSS rss = new RSS();
                        rss.parse(response.body().byteStream());

                        RssItem[] items = rss.getChannel().getItems();
                        if (!emitter.isDisposed()) emitter.onSuccess(items);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a bad URL or a parse error, is reported only while the
                // load is live, because in RxJava 2 an error emitted after disposal goes to the
                // global error handler.
                if (!emitter.isDisposed()) emitter.onError(e);
            }
        });
        // subscribeOn runs the request on the I/O scheduler and observeOn delivers the result on
        // the main thread, where the adapter and views may be changed.
        disposable = itemsSingle.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(subscriber);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps a request that finishes after detach from touching this view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Static, so it holds no hidden reference to the view beyond its weak one.
     */
    static class RssSubscriber extends DisposableSingleObserver<RssItem[]> {
        private final WeakReference<SRSSView> viewRef;

        RssSubscriber(SRSSView rssView) {
            viewRef = new WeakReference<>(rssView);
        }

        @Override
        public void onSuccess(RssItem[] items) {
            final SRSSView rssView = viewRef.get();
            // The view was collected before the feed arrived, so there is nothing to update.
            if (rssView == null) return;
            rssView.addItems(items);
        }

        @Override
        public void onError(Throwable e) {
            // The error is logged, then the list is replaced by the error text.
            Timber.e(e);
            final SRSSView rssView = viewRef.get();
            if (rssView == null) return;
            rssView.showEmptyView();
        }
    }

}
