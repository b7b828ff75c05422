/*
 * Shows a data source's records as an advanced list control, with a toolbar holding search, add
 * and share buttons. init builds the layout, and the presenter is created when the view is
 * attached and dropped when it is detached. The presenter drives the view through the
 * AdvancedControlView methods. It supplies the record store in initAdapter; RowsAdapter then
 * builds one row per record from that store, with a check box while sharing or for a table
 * selection, and edit and delete buttons as the permissions allow. The view is also its own detail
 * and edit view: each opens one of the control's forms with the record attached.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.advanced.list.FavoritesDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenterImpl;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataPager;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceInteractor;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceLoader;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FavoritesLoader;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FormReportListInteractor;
import com.solrafen.snappii.ui.view.advanced.list.presenter.FormReportListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.TableSelectionPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.TableSelectionPresenterImpl;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view of an advanced list control (rows of a data source): a search line with the add and
 * share buttons, the records as a list (a grid for a gallery), each with its check box, edit and
 * delete buttons. Its presenter is made when it shows and dropped when it leaves the window; a
 * record opens in the control's detail view, is added and edited in its add and edit forms.
 */
public class SAdvancedListView extends FrameLayout implements SView<SValue>, FormReportListView,
        AdvancedControlView.DetailView, AdvancedControlView.EditView {
    /**
     * Starts as the control's id, set in init.
     */
    private String controlId;
    protected AdvancedControl control;
    /**
     * The record that owns this list's records, if any; it is passed to each presenter.
     */
    protected DatasourceItem parentItem;
    protected NewSnappiiRequestor requestor;
    /**
     * Kept so that a value set before the presenter exists can be handed to a table selection
     * presenter when it is created.
     */
    private SValue value;

    /**
     * Null while the view is detached.
     */
    protected AdvancedListPresenter presenter;
    /**
     * Null until the presenter calls initAdapter; RowsAdapter counts zero rows until then.
     */
    protected DataSourceDataProvider dataProvider;
    private ListEditPermissions editPermissions;
    /**
     * Zero means normal mode; any other value shows the rows' check boxes and turns the share
     * button into "share the checked rows".
     */
    private int toolbarMode;

    private EditText searchText;
    protected AbsListView listView;
    private TextView messageView;
    private ProgressBar progress;
    protected BaseAdapter adapter;
    /**
     * Invalidations are posted to the view's thread, and the presenter is checked again when the
     * posted code runs, because the view may have been detached in between; the changed values
     * passed with an invalidation are not used.
     */
    private final DataSourceInvalidateListener invalidateListener = (dataSourceId, reason, keys, values) ->
            post(() -> {
                if (presenter != null) {
                    presenter.onDataSourceInvalidated(dataSourceId, reason, keys);
                }
            });

    public SAdvancedListView(Context context) {
        super(context);
    }

    /**
     * The constructor alone leaves the control, adapter and layout unset; this factory runs init
     * straight after it.
     */
    public static SAdvancedListView createView(Context context, AdvancedControl control, DatasourceItem parentItem,
                                               NewSnappiiRequestor requestor) {
        SAdvancedListView view = new SAdvancedListView(context);
        view.init(control, parentItem, requestor);
        return view;
    }

    protected void init(AdvancedControl control, DatasourceItem parentItem, NewSnappiiRequestor requestor) {
        this.control = control;
        this.parentItem = parentItem;
        this.requestor = requestor;
        setControlId(control.getControlId());
        Context context = getContext();
        // Created before the list so it can be set on either the list or the grid below.
        adapter = new RowsAdapter();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout toolbar = new LinearLayout(context);
        searchText = new EditText(context);
        searchText.setSingleLine();
        searchText.setHint(Utils.getLocalString("searchButton", "Search"));
        toolbar.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The search text is read when the button is clicked, not as the user types.
        addButton(toolbar, Utils.getLocalString("searchButton", "Search"), v -> presenter.search(searchText.getText().toString()));
        // Add shows only with update permission, for a plain list (not a table selection) over a
        // real data source; id -1, the saved reports, gets no add button.
        if (control.isUserHasUpdatePermission() && !(control instanceof TableSelectionControl) && control.getDataSourceId() != -1) {
            addButton(toolbar, Utils.getLocalString("addButton", "Add"), v -> onAddClicked());
        }
        if (!(control instanceof TableSelectionControl)) {
            addButton(toolbar, Utils.getLocalString("shareButton", "Share"),
                    v -> {
                        // The first click enters share mode; later clicks, made while the mode is
                        // non-zero, ask the presenter to share the checked rows.
                        if (toolbarMode == 0) {
                            presenter.enableShareMode();
                        } else {
                            presenter.onShareClicked();
                        }
                    });
        }
        column.addView(toolbar);
        // Subclasses may put a line between the toolbar and the records.
        addHeader(column);
        messageView = new TextView(context);
        column.addView(messageView);
        // A gallery shows its records two per row.
        if (control instanceof AdvancedGalleryControl) {
            GridView grid = new GridView(context);
            grid.setNumColumns(2);
            listView = grid;
        } else {
            listView = new ListView(context);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> presenter.onItemClick(position));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Reports the visible range: with first 10 and 5 rows visible, the presenter gets
                // 10 to 14. Nothing is sent while the list is empty or no presenter exists.
                if (presenter != null && total > 0) {
                    presenter.onScrollChanged(first, first + visible - 1);
                }
            }
        });
        // A height of zero with weight 1 lets the records fill the space left under the toolbar
        // and message.
        column.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(column);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        // Added after the column, so the spinner is drawn centred above the records.
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    /** A line above the records; none for a list. */
    protected void addHeader(ViewGroup column) {
    }

    /**
     * Subclasses may override it to add records another way.
     */
    protected void onAddClicked() {
        presenter.addItem();
    }

    protected static void addButton(ViewGroup parent, String title, OnClickListener listener) {
        SystemButton button = new SystemButton(parent.getContext());
        button.setText(title);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /**
     * The presenter of the control's kind: the favorites (a data source that keeps liked records'
     * keys), a table selection, the saved reports (data source -1) or a plain list.
     */
    protected AdvancedListPresenter createPresenter() {
        // Every presenter below gets this view as its screen, so its callbacks come back to the
        // methods of this class.
        DataSourceInteractor interactor = new DataSourceInteractor(DataSourceManager.getInstance());
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(control.getDataSourceId());
        // A data source with a reference-key field is treated as favorites. This check comes
        // before the table-selection check, so favorites always get the plain list presenter with
        // the favorites store and loader.
        if (dataSource != null && dataSource.getFieldById(FavoritesUtils.REFERENCE_PRIMARY_KEY) != null) {
            FavoritesDataProvider favorites = new FavoritesDataProvider();
            return new AdvancedListPresenterImpl(control, parentItem, favorites,
                    new FavoritesLoader(favorites, requestor, new DataSourceDataPager(interactor)), requestor, interactor, this);
        }
        DataSourceDataProvider provider = new DataSourceDataProvider();
        DataSourceLoader loader = new DataSourceLoader(provider, requestor, new DataSourceDataPager(interactor));
        if (control instanceof TableSelectionControl) {
            TableSelectionPresenterImpl selection = new TableSelectionPresenterImpl(control, parentItem, provider, loader, requestor, interactor, this);
            // Uses the value already set when it is a table selection value; otherwise it starts
            // an empty one under this control's id.
            selection.setValue(value instanceof STableSelectionValue ? (STableSelectionValue) value : new STableSelectionValue(controlId));
            return selection;
        }
        // Data source id -1 marks the saved-report list, which has its own presenter and report
        // interactor.
        if (control.getDataSourceId() == -1) {
            return new FormReportListPresenter(control, parentItem, provider, loader, requestor, new FormReportListInteractor(), interactor, this);
        }
        return new AdvancedListPresenterImpl(control, parentItem, provider, loader, requestor, interactor, this);
    }

    public AdvancedListPresenter getPresenter() {
        return presenter;
    }

    public AbsListView getListView() {
        return listView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A presenter is made once per attachment; detaching clears it, so each new attachment
        // builds a fresh presenter and loads the data again.
        if (presenter == null) {
            createPresenter();
            // Registered before the first load, so invalidations during that load reach the
            // presenter.
            DataSourceManager.getInstance().registerInvalidateListener(invalidateListener, control.getDataSourceId());
            presenter.loadData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            // Unregistered with the same data source id it was registered with, before the
            // presenter is destroyed.
            DataSourceManager.getInstance().unregisterInvalidateListener(invalidateListener, control.getDataSourceId());
            presenter.onDestroy();
            presenter = null;
        }
    }

    // region AdvancedControlView

    @Override
    public void setPresenter(AdvancedListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initAdapter(DataSourceDataProvider dataProvider, ListEditPermissions editPermissions) {
        this.dataProvider = dataProvider;
        this.editPermissions = editPermissions;
        // Ties the store to the adapter, so a notifyChanged on the store, such as the one sent
        // when favorites' referenced records arrive, redraws the rows.
        dataProvider.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        // Redraws at once, since rows may already be in the store.
        adapter.notifyDataSetChanged();
    }

    @Override
    public DetailView getDetailView() {
        return this;
    }

    @Override
    public EditView getEditView() {
        return this;
    }

    @Override
    public void showLoading() {
        progress.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(GONE);
    }

    @Override
    public void showItemLoadingIndicator() {
        // The row-level indicator uses the same centred spinner as the full load.
        showLoading();
    }

    @Override
    public void hideItemLoadingIndicator() {
        hideLoading();
    }

    @Override
    public void onSearchStarted() {
        searchText.clearFocus();
    }

    @Override
    public void onDataLoaded() {
        // Clears the message when rows exist and shows "No records" when the store is empty; the
        // store must have been given through initAdapter first.
        messageView.setText(dataProvider.getCount() == 0 ? Utils.getLocalString("noRecords", "No records") : "");
    }

    @Override
    public void showDataLoadingError(Throwable error) {
        // Rows already loaded stay on screen and the error text shows above them.
        adapter.notifyDataSetChanged();
        messageView.setText(Utils.getLocalString("loadingError", "The records could not be loaded"));
    }

    @Override
    public void dataInvalidated() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void itemChanged(int position) {
        // The position is not used; the whole list is redrawn. The range and removal callbacks
        // below do the same.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void itemRangeChanged(int from, int to) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved(int position) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setToolbarMode(int mode) {
        // Only stored; rows show or hide their check boxes the next time the adapter builds them.
        this.toolbarMode = mode;
    }

    public int getToolbarMode() {
        return toolbarMode;
    }

    @Override
    public void showShareDialog(CharSequence[] shareOptions) {
        // The label the user picks is sent back as the share type.
        new AlertDialog.Builder(getContext())
                .setItems(shareOptions, (dialog, which) -> presenter.share(shareOptions[which].toString()))
                .show();
    }

    @Override
    public void onCloseShare() {
        // Sent to the presenter, which decides how share mode ends.
        presenter.onCloseShare();
    }

    @Override
    public void openEmailClient(File pdfFile, List<String> attaches) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The PDF goes out as a FileProvider URI, and each extra attachment string is parsed as a
        // URI and added after it.
        uris.add(FileUtils.convertUriForFileProvider(getContext(), pdfFile));
        for (String attach : attaches) {
            uris.add(Uri.parse(attach));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/pdf");
        // The recipient, subject, body and chooser title all come from the control's settings.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{control.getEmailAddress()});
        intent.putExtra(Intent.EXTRA_SUBJECT, control.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, control.getMessage());
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Gives the chosen mail app read access to the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(intent, control.getTitle()));
    }

    @Override
    public void showPdf(File pdfFile) {
        showReport(pdfFile, "application/pdf");
    }

    @Override
    public void showReport(File file, String contentType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A report with no content type opens as a PDF.
        intent.setDataAndType(FileUtils.convertUriForFileProvider(getContext(), file), contentType == null ? "application/pdf" : contentType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(intent);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), null).show();
    }

    @Override
    public void showError(Throwable error) {
        // The error's own message follows the localized "Error." prefix.
        showMessage(Utils.getLocalString("error_app_internal", "Error.") + " " + error.getMessage());
    }

    // endregion

    // region detail and edit views: the control's dynamic forms, opened with the record

    @Override
    public void show(DatasourceItem item, DatasourceItem itemClicked) {
        // The clicked record is not used; the control's detail form opens with the record given.
        openForm(control.getDetailViewControlId(), item);
    }

    @Override
    public void add(DatasourceItem item, DatasourceItem parentItem) {
        // The add form's id is the control's id plus "-add": a control "orders" opens
        // "orders-add".
        openForm(control.getControlId() + "-add", item);
    }

    @Override
    public void edit(DatasourceItem item, DatasourceItem parentItem) {
        openForm(control.getControlId() + "-edit", item);
    }

    private static void openForm(String formId, DatasourceItem item) {
        // The form's value carries the record, so the pushed form opens on it.
        SFormValue formValue = new SFormValue(formId);
        formValue.setDatasourceItem(item);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    // endregion

    /**
     * The text of a record (of the record a favorite refers to): its shown fields' values.
     */
    String getRowText(DatasourceItem item) {
        // A favorite whose referenced record has been loaded is shown as that record; other
        // favorites show their own fields.
        if (dataProvider instanceof FavoritesDataProvider && ((FavoritesDataProvider) dataProvider).isContainsItem(item)) {
            item = ((FavoritesDataProvider) dataProvider).getReferencedItem(item);
        }
        // The record's own data source wins, and the control's is used only when the record has
        // none.
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(
                item.getDataSourceId() != null ? item.getDataSourceId() : control.getDataSourceId());
        List<String> texts = new ArrayList<>();
        if (dataSource != null) {
            for (DataField field : dataSource.getFields().values()) {
                String text = item.getRawValues().get(field.getId());
                // Hidden fields, the primary key and empty values are left out. Values with name
                // "Ann" and city "Oslo" become "Ann | Oslo", in the order the data source gives
                // its fields.
                if (!field.isHidden() && !field.isPrimaryKey() && text != null && !text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return android.text.TextUtils.join(" | ", texts);
    }

    /** A row per record: check box (when selecting), its text, edit and delete. */
    private class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No rows until the presenter has given the store.
            return dataProvider == null ? 0 : dataProvider.getCount();
        }

        @Override
        public DatasourceItem getItem(int position) {
            return dataProvider.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since records are addressed by position throughout.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DatasourceItem item = getItem(position);
            // Each call builds a new row; convertView is not reused.
            LinearLayout row = new LinearLayout(parent.getContext());
            // Without this, the row's check box and buttons would take focus and the list's item
            // click would not fire.
            row.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            // A table selection always shows check boxes; other lists show them only in share
            // mode.
            if (toolbarMode != 0 || control instanceof TableSelectionControl) {
                CheckBox check = new CheckBox(parent.getContext());
                check.setChecked(dataProvider.isItemChecked(position));
                // The box's state after the click goes to the presenter with the row's position.
                check.setOnClickListener(v -> presenter.onItemCheck(position, check.isChecked()));
                row.addView(check);
            }
            TextView text = new TextView(parent.getContext());
            text.setText(getRowText(item));
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // Edit needs a real data source (not the -1 report list), a list that is not a table
            // selection, and permission for this record.
            if (control.getDataSourceId() != -1 && !(control instanceof TableSelectionControl) && editPermissions.canEdit(item)) {
                addButton(row, Utils.getLocalString("editButton", "Edit"), v -> presenter.editItem(position));
            }
            // Delete is offered in the report list too; only table selections never get it.
            if (!(control instanceof TableSelectionControl) && editPermissions.canDelete(item)) {
                addButton(row, Utils.getLocalString("deleteButton", "Delete"), v -> presenter.deleteItem(position));
            }
            return row;
        }
    }

    // region SView

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * A table selection's value is the rows picked; the presenter writes into it.
     */
    @Override
    public SValue getValue() {
        // While a table selection presenter exists, the value is the rows it holds as checked, not
        // the stored field.
        return presenter instanceof TableSelectionPresenter ? ((TableSelectionPresenter) presenter).getValue() : value;
    }

    @Override
    public void setValue(SValue value) {
        // Always stored, so a presenter created later still receives it.
        this.value = value;
        // Forwarded at once only when a table selection presenter already exists and the value has
        // the matching type.
        if (presenter instanceof TableSelectionPresenter && value instanceof STableSelectionValue) {
            ((TableSelectionPresenter) presenter).setValue((STableSelectionValue) value);
        }
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // The rows' actions go to the presenter.
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    // endregion
}
