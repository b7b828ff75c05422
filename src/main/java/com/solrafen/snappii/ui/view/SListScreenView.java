package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import timber.log.Timber;

/**
 * A full-screen list that a control's value fills from the server: a spinner while it loads, the
 * rows (a title and a line under it), or a text when there is nothing to show. A tapped row goes
 * to onItemClick(T).
 */
public abstract class SListScreenView<V extends SValue, T> extends FrameLayout implements SView<V> {
    private final ListView listView;
    private final ContentLoadingProgressBar progressBar;
    private final TextView emptyView;
    private final ArrayAdapter<T> adapter;
    private String controlId;
    private V value;
    private boolean valueSet;

    public SListScreenView(Context context, String controlId) {
        super(context);
        this.controlId = controlId;
        // the list, spinner and empty text of the RSS screen
        LayoutInflater.from(context).inflate(R.layout.rss_view_layout, this);
        listView = findViewById(R.id.rss_list);
        progressBar = findViewById(R.id.content_progress_bar);
        emptyView = findViewById(R.id.empty_text);
        // simple_list_item_2 has two text lines, text1 and text2.
        adapter = new ArrayAdapter<T>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills text1 with the item's toString. Both lines are set again
                // here, so getTitle always wins.
                View row = super.getView(position, convertView, parent);
                T item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getTitle(item));
                ((TextView) row.findViewById(android.R.id.text2)).setText(getSubtitle(item));
                return row;
            }
        };
        listView.setAdapter(adapter);
        // a control without a value (the More tab, a QR scanner) loads once it is shown
        post(() -> {
            // Runs after construction. A setValue made before then marks the value as set, so the
            // control never loads twice.
            if (!valueSet) {
                setValue(null);
            }
        });
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            @SuppressWarnings("unchecked")
            T item = (T) parent.getItemAtPosition(position);
            // A header row (the search bar) can give a null item, which is ignored.
            if (item != null) {
                onItemClick(item);
            }
        });
    }

    protected abstract void load(V value);

    protected abstract String getTitle(T item);

    /**
     * By default the second line stays blank.
     */
    protected String getSubtitle(T item) {
        return "";
    }

    protected abstract void onItemClick(T item);

    /**
     * Opens the form of formControlId over this screen, with the value for the control it shows.
     */
    public static void openForm(String formControlId, SValue value) {
        SFormValue formValue = new SFormValue(formControlId);
        // The opened form gets this single control value.
        formValue.addControlValue(value);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    protected ListView getListView() {
        return listView;
    }

    protected void showLoading() {
        adapter.clear();
        // While loading, the list stays visible only to keep a header row shown.
        listView.setVisibility(listView.getHeaderViewsCount() == 0 ? GONE : VISIBLE);
        emptyView.setVisibility(GONE);
        // ContentLoadingProgressBar delays showing, so a quick load may never flash the spinner.
        progressBar.show();
    }

    /**
     * The rows, or the empty text when there are none.
     */
    protected void showItems(List<T> items, String emptyText) {
        progressBar.hide();
        adapter.clear();
        // Null items (an error) leave no rows, so the given text shows.
        if (items != null) {
            adapter.addAll(items);
        }
        boolean empty = adapter.isEmpty();
        emptyView.setText(empty ? emptyText : "");
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // a list with a header (a search bar) stays to show it
        listView.setVisibility(empty && listView.getHeaderViewsCount() == 0 ? GONE : VISIBLE);
    }

    /**
     * A handler that shows what the server answers, or the error text when it fails.
     */
    protected AsyncHandler<List<T>> listHandler(String emptyText, String errorText) {
        return new AsyncHandler<List<T>>() {
            @Override
            public void onSuccess(List<T> items) {
                showItems(items, emptyText);
            }

            @Override
            public void onError(Exception e) {
                Timber.e(e);
                // On failure the rows are cleared and the error text shows in the empty view.
                showItems(null, errorText);
            }
        };
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public void setValue(V value) {
        this.value = value;
        // Marked before loading, so the posted default load is skipped. Each call clears the rows
        // and loads again, even for the same value.
        valueSet = true;
        showLoading();
        load(value);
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
        // the rows open other screens; the value does not change here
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
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
