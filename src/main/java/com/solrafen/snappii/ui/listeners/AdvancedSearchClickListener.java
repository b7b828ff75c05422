package com.solrafen.snappii.ui.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.ui.activities.DataSourceAdapter;
import com.solrafen.snappii.ui.view.advanced.map.AdvancedMapView;
import com.solrafen.snappii.utils.Utils;

/**
 * The map's advanced search button: asks for the text the records are to hold in one of their
 * text fields and shows the records found (once the map has loaded its records).
 */
public class AdvancedSearchClickListener implements View.OnClickListener {
    private final AdvancedControl control;
    private final AdvancedMapView view;

    public AdvancedSearchClickListener(AdvancedControl control, AdvancedMapView view) {
        this.control = control;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        EditText text = new EditText(v.getContext());
        new AlertDialog.Builder(v.getContext())
                .setTitle(Utils.getLocalString("searchButton", "Search"))
                .setView(text)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> {
                    // The adapter is null until the map has loaded its records; until then OK does
                    // nothing.
                    DataSourceAdapter adapter = view.getDataSourceAdapter();
                    if (adapter != null) {
                        // The text goes in untrimmed. doQuery then runs the adapter's query.
                        control.getSimpleSearchQuery(text.getText().toString(), adapter.getQuery());
                        adapter.doQuery();
                    }
                })
                .show();
    }
}
