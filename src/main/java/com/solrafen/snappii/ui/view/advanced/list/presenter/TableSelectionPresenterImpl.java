/*
 * Presents a list whose checked rows make up an STableSelectionValue. The check manager is single
 * or multiple by the control's selection mode. Every check change, select-all and
 * select-all-on-load is copied into the value as entries keyed by item hashCode and built from the
 * control's fields. setValue goes the other way, pushing saved hashes into the check manager. The
 * value must be set before any check or select-all call, because those calls use it directly.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;
import java.util.Map;

public class TableSelectionPresenterImpl extends AdvancedListPresenterImpl implements TableSelectionPresenter {
    private STableSelectionValue value;

    public TableSelectionPresenterImpl(AdvancedControl control, DatasourceItem item,
                                       DataSourceDataProvider dataProvider, DataLoader dataLoader, NewSnappiiRequestor requestor,
                                       DataSourceInteractor interactor,
                                       AdvancedControlView view) {
        super(control, item, dataProvider, dataLoader, requestor, interactor, view);
    }

    @Override
    protected TableSelectionControl getControl() {
        return (TableSelectionControl) super.getControl();
    }

    @Override
    protected CheckManager<DatasourceItem> createCheckManager() {
        // MULTIPLE gets a multiple-item manager; every other mode falls to a single-item manager.
        TableSelectionControl.SelectionMode selectionMode = getControl().getSelectionMode();
        AbstractCheckManager<DatasourceItem> checkManager;
        switch (selectionMode) {
            case MULTIPLE:
                checkManager = new DatasourceMultipleItemCheckManager();
                break;
            default:
                checkManager = new DatasourceSingleItemCheckManager();
        }

        return checkManager;
    }

    @Override
    public void setValue(STableSelectionValue value) {
        this.value = value;
        CheckManager<DatasourceItem> checkManager = getCheckManager();
        // Before the check manager exists, or with a null value, the value is stored but no check
        // state is pushed and the view is not redrawn.
        if (checkManager != null && value != null) {
            checkManager.setCheckedItemsHashes(value.getItemsHashCodes());
            getView().dataInvalidated();
        }
    }

    @Override
    public void onItemCheck(int position, boolean checked) {
        //set behaviour for single mode: if another item is checked - uncheck all the other items and add current to the list
        boolean singleMode = getControl().getSelectionMode() != TableSelectionControl.SelectionMode.MULTIPLE;
        // Clearing first also empties the value, so afterwards it holds only the newly checked
        // row.
        if (singleMode && checked) {
            selectAll(false);
        }
        super.onItemCheck(position, checked);
        DatasourceItem item = getDataProvider().getItem(position);
        if (checked) {
            // The hash is the key later used to remove this entry, so an item must keep the same
            // hashCode while it stays checked.
            int hashItem = item.hashCode();
            SFormValue sFormValue = mapItemToValue(item, getControl());
            value.add(sFormValue, hashItem);
        } else {
            int hashItem = item.hashCode();
            value.removeWithItemHashCode(hashItem);
        }
    }

    @Override
    public void selectAll(boolean checked) {
        super.selectAll(checked);
        // The value is rebuilt from scratch rather than patched, so unchecking all leaves it
        // empty.
        value.clear();
        if (checked) {
            DataSourceDataProvider dataProvider = getDataProvider();
            List<DatasourceItem> datasourceItems = dataProvider.getItems();
            for (int position = 0; position < datasourceItems.size(); position++) {
                // The provider's check state after the base call decides which rows enter the
                // value.
                boolean isChecked = dataProvider.isItemChecked(position);
                if (isChecked) {
                    TableSelectionControl control = getControl();
                    DatasourceItem item = datasourceItems.get(position);
                    SFormValue sFormValue = mapItemToValue(item, control);
                    value.add(sFormValue, item.hashCode());
                }
            }
        }
    }

    @Override
    public STableSelectionValue getValue() {
        return value;
    }

    @Override
    public void onItemsLoaded(List<DatasourceItem> items) {
        if (getControl().isSelectAllOnLoad() && items != null) {
            // Loaded items are checked in the manager first, so the rebuild in selectAll sees them
            // as checked before the base class handles the load.
            getCheckManager().addCheckedItems(items);
            selectAll(true);
        }
        super.onItemsLoaded(items);
    }

    private SFormValue mapItemToValue(DatasourceItem item, TableSelectionControl control) {
        Map<String, SValue> values = item.getValues();
        // The form value is keyed by the control id and keeps a link to its source item.
        SFormValue sFormValue = new SFormValue(control.getControlId());
        sFormValue.addControlValues(DataSourceUtils.getSValues(control.getDataSourceId(),
                control.getFields(), values));
        sFormValue.setDatasourceItem(item);
        return sFormValue;
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = super.createSelectQuery();
        query.setIgnoreRelations(true);
        if (getControl().isDisablePaging()) {
            // With paging disabled, a page size of Integer.MAX_VALUE asks for every row in a
            // single page.
            query.setPageSize(Integer.MAX_VALUE);
        }
        return query;
    }
}
