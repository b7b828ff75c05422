/*
 * Opens the form of a browser button, first asking for cookie consent when the button requires it
 * and the user has not yet accepted cookies. Accepting stores the choice and opens the form.
 * Cancelling stores a refusal and opens nothing, so the dialog appears again on the next tap. A
 * wrapped button passes its parent form's datasource item on to the new form.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.utils.CookieConfirmationDialog;
import com.solrafen.snappii.values.SFormValue;

public class BrowserButtonClickListener implements Executor {
    private final String controlId;
    private final BrowserButton browserButton;
    private final Context context;
    private SFormValue parentFormValue;
    private boolean isWrapped;

    public BrowserButtonClickListener(String controlID,
                                      BrowserButton browserButton,
                                      Context context,
                                      SFormValue parentFormValue,
                                      boolean isWrapped) {
        this.controlId = controlID;
        this.browserButton = browserButton;
        this.context = context;
        this.parentFormValue = parentFormValue;
        this.isWrapped = isWrapped;
    }

    public void execute() {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // Without an app module the tap does nothing at all, not even opening the form.
        if (appModule == null) {
            return;
        }

        // Consent is needed only when both conditions hold; once accepted is stored, later taps on
        // any such button skip the dialog.
        boolean needCookieConsent = browserButton.isNeedCookieConfirmation() && !appModule.getAppPrefsProvider().getAppPrefs().isAcceptedCookies();
        if (needCookieConsent) {
            showCookieConsentDialog();
        } else {
            openForm();
        }
    }

    private void showCookieConsentDialog() {
        CookieConfirmationDialog.show(context, new CookieConfirmationDialog.Listener() {
            @Override
            public void onCancel() {
                // The refusal is saved but no form is opened.
                setAcceptedCookies(false);
            }

            @Override
            public void onAccept() {
                setAcceptedCookies(true);
                openForm();
            }
        });
    }

    private void setAcceptedCookies(boolean isAccepted) {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule != null) {
            appModule.getAppPrefsProvider().getAppPrefs().setAcceptedCookies(isAccepted);
        }
    }

    private void openForm() {
        SFormValue formValue = new SFormValue(controlId);
        // The datasource item is copied only for wrapped buttons whose parent form has one;
        // otherwise the form opens without it.
        if (isWrapped) {
            if (parentFormValue != null && parentFormValue.getDatasourceItem() != null) {
                formValue.setDatasourceItem(parentFormValue.getDatasourceItem());
            }
        }
        SnappiiApplication.getFormManager().pushForm(formValue, NavigationAction.DEFAULT);
    }
}
