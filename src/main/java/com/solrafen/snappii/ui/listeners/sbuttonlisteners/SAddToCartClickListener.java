/*
 * Reads the record's data source id and primary key and builds the cart key from them. It adds the
 * quantity from getQuantity to any amount already stored under that key, then confirms with a
 * toast. A missing record or primary key only logs an error and changes nothing.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.AddToCartButton;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import timber.log.Timber;

/**
 * Puts the record into the shopping cart (the preferences "shoppingCart": "dataSourceId:primaryKey"
 * to quantity). The quantity is the record's quantity field when the button names one, else 1;
 * adding a record again adds to its quantity.
 */
public class SAddToCartClickListener implements Executor {
    private final Context context;
    private final AddToCartButton button;
    private final DatasourceItem item;

    public SAddToCartClickListener(Context context, AddToCartButton button, DatasourceItem item) {
        this.context = context;
        this.button = button;
        this.item = item;
    }

    @Override
    public void execute() {
        if (item == null || item.getPrimaryKey() == null) {
            Timber.e("No record to add to the cart");
            return;
        }
        // e.g. source "items" and key 42 give "items:42", so the same record maps to the same
        // entry each time.
        String key = item.getDataSourceId() + ":" + item.getPrimaryKey();
        SharedPreferences cart = PreferenceManager.getSharedPreferences("shoppingCart");
        // Read-and-add: an entry holding 2 with a quantity of 3 becomes 5; apply writes the change
        // in the background.
        cart.edit().putInt(key, cart.getInt(key, 0) + getQuantity()).apply();
        Toast.makeText(context, Utils.getLocalString("addedToCart", "Added to cart"), Toast.LENGTH_SHORT).show();
    }

    private int getQuantity() {
        if (StringUtils.isNotBlank(button.getQuantityFieldId())) {
            SValue value = DataSourceUtils.getValueFromDSByFieldId(item, button.getQuantityFieldId());
            if (value != null) {
                // Text that isn't an integer, such as "2.5", blank or null, falls back to 1.
                return NumberUtils.toInt(value.getTextValue(), 1);
            }
        }
        return 1;
    }
}
