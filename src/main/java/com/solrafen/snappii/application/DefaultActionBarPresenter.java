/*
 * Reuses the base presenter's behaviour unchanged and supplies the main menu resource for it.
 */
package com.solrafen.snappii.application;

import com.snappii_corp.equipment_inventory_app.R;

public class DefaultActionBarPresenter extends BaseActionBarPresenter {

    @Override
    public int getMenu() {
        return R.menu.main_menu;
    }
}
