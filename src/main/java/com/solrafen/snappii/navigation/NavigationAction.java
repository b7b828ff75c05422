package com.solrafen.snappii.navigation;

/**
 * Why a form was pushed; the screen that shows it may animate or restore it accordingly.
 */
public enum NavigationAction {
    /**
     * Kept on each stack item so the screen can tell how the form was reached.
     */
    DEFAULT, CHANGE_TAB, NAVIGATION_BUTTON_CLICK, NEAR_BY_ITEM_ENTER, ADVANCED_CONTROL_ENTER_DETAIL_VIEW, ADVANCED_CONTROL_ADD_OR_EDIT
}
