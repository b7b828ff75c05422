/*
 * Turns a click on a rendered control into an Executor that performs that control's action, or
 * returns null when the click comes too soon after the last accepted one. The builder-style
 * setters fill in shared state first: sibling buttons, the form value, a key, a requestor and the
 * parent view. getListener then records the click, looks up the Control for the view's id in the
 * app config, and walks a long instanceof chain in which the first matching branch picks the
 * listener class. Several branches read the form value's datasource item to replace fixed config
 * values, and a few mutate that same form value before handing it on.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.UserActivitySender;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AddToCartButton;
import com.solrafen.snappii.config.controls.AddToContactsButton;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CallButton;
import com.solrafen.snappii.config.controls.ClearButton;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.EmailButton;
import com.solrafen.snappii.config.controls.EmailPhotoButton;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.ForgotPasswordButton;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.PostFacebookButton;
import com.solrafen.snappii.config.controls.PostTwitterButton;
import com.solrafen.snappii.config.controls.QRCodeButton;
import com.solrafen.snappii.config.controls.ReminderButton;
import com.solrafen.snappii.config.controls.RemoveAccountButton;
import com.solrafen.snappii.config.controls.ResetButton;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.SendSMSButton;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.config.controls.SignupButton;
import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.logger.Analytics;
import com.solrafen.snappii.logger.ContentViewEvent;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SAddToFavoritesButtonView;
import com.solrafen.snappii.ui.view.SAudioInputView;
import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.ui.view.SDocumentInputView;
import com.solrafen.snappii.ui.view.SImageInputView;
import com.solrafen.snappii.ui.view.SLocationInputView;
import com.solrafen.snappii.ui.view.SOfflineButtonProgressView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.STrackingButtonViewContract;
import com.solrafen.snappii.ui.view.SVideoInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.LogUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.security.InvalidParameterException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SButtonActionFactory {
    /**
     * Sibling controls of the clicked one, handed to the share, calculate and multiple-choice
     * listeners. A ShareButton click throws when this is still null.
     */
    private List<Control> buttons;
    /**
     * Shared form state passed to most listeners. Many branches call its methods without a null
     * check, so it must be set before getListener runs for those controls. Only the final
     * generic-button fallback tolerates null. The invisible-form and advanced-list paths also
     * write into this object.
     */
    private SFormValue formValue;
    private String key;
    /**
     * Time in milliseconds of the last click that passed the debounce check. It is written only
     * after the check succeeds, so rejected clicks never push the window forward.
     */
    private long mLastClickTime = 0;
    /**
     * Used only by the ForgotPasswordButton branch, so setRequestor must be called before such a
     * button is clicked.
     */
    private NewSnappiiRequestor requestor;
    /**
     * Container the button sits in. Its runtime type chooses behaviour in several branches:
     * SAdvancedListView for id propagation and form-value preparation, InvalidateListener for
     * refresh callbacks, and FormView for navigation.
     */
    private View parentView;

    /**
     * Returns the action for the clicked view, or null when the click is debounced, so callers
     * must check for null before executing. The order of the type checks is significant: a control
     * matching several types gets the first listener in the chain. The subscription gate comes
     * before all of them, and the ReminderButton test comes before the data-preload,
     * server-filtered and generic branches.
     */
    public Executor getListener(SView view) {
        // Ignore clicks that follow the previous one too quickly
        if (!Utils.canPerformSecondClick(this.mLastClickTime)) {
            // A null return means the click is dropped, not that the control has no action.
            return null;
        }
        // The timestamp is set before any branch runs. A click that later throws, for example a
        // ShareButton without buttons, still starts a new debounce window.
        this.mLastClickTime = System.currentTimeMillis();
        // Activity reporting, analytics and logging all happen before the subscription check.
        // Clicks that end in a NeedSubscriptionListener are therefore still reported.
        UserActivitySender.sendActivity("ClickedTabNative", view.getControlId());
        Control controlById = SnappiiApplication.getConfig().getControlById(view.getControlId());
        Analytics.logEvent(new ContentViewEvent().putContentType(controlById.getClass().getSimpleName()));
        Timber.i("Action on control: %s", LogUtils.makeLogInfoForControl(controlById));
        // The SView is cast to an Android View to reach its Context. Every view passed in must
        // therefore also be a View.
        Context context = ((View) view).getContext();
        // Several later branches test the wrapped control instead of, or as well as, the control
        // itself: drawing buttons, reminders and server-filtered controls. This lets a wrapper
        // control reuse the wrapped control's action.
        Control wrappedControl = controlById.getWrappedControl();
        // This gate runs ahead of every type check. A control that needs a subscription never
        // reaches its own listener and only gets the subscription prompt.
        if (Utils.needSubscription(controlById)) {
            return new NeedSubscriptionListener(controlById.getControlId());
        }
        if (controlById instanceof ShareButton) {
            if (this.buttons != null) {
                return new ShareSubmit((ShareButton) controlById, view, this.formValue, this.buttons, this.parentView);
            }
            // A share action cannot be built without the sibling buttons, so the missing list is
            // reported as an exception rather than a null listener.
            throw new InvalidParameterException();
        } else if (controlById instanceof SelectContactButton) {
            return new SelectContactListener(context, controlById.getControlId());
        } else {
            if (controlById instanceof AddToContactsButton) {
                AddToContactsButton addToContactsButton = (AddToContactsButton) controlById;
                // Without a datasource item, the fixed contact details from the button config are
                // used as they are.
                if (this.formValue.getDatasourceItem() == null) {
                    return new AddToContactListener(context, addToContactsButton.getName(), addToContactsButton.getAddress(), addToContactsButton.getPhone(), addToContactsButton.getEmail(), addToContactsButton.getCompany());
                }
                // Each contact field is looked up separately, so any subset can come from the
                // item.
                SValue nameValue = DataSourceUtils.getValueFromDSByFieldId(this.formValue.getDatasourceItem(), addToContactsButton.getNameFieldId());
                SValue addressValue = DataSourceUtils.getValueFromDSByFieldId(this.formValue.getDatasourceItem(), addToContactsButton.getAddressFieldId());
                SValue phoneValue = DataSourceUtils.getValueFromDSByFieldId(this.formValue.getDatasourceItem(), addToContactsButton.getPhoneFieldId());
                SValue emailValue = DataSourceUtils.getValueFromDSByFieldId(this.formValue.getDatasourceItem(), addToContactsButton.getEmailFieldId());
                SValue companyValue = DataSourceUtils.getValueFromDSByFieldId(this.formValue.getDatasourceItem(), addToContactsButton.getCompanyFieldId());
                // A field that yields no value becomes an empty string, never null. For example,
                // with only name and phone present, the listener receives ("Ann", "", "555", "",
                // "").
                String name = nameValue != null ? nameValue.getTextValue() : "";
                String address = addressValue != null ? addressValue.getTextValue() : "";
                String phone = phoneValue != null ? phoneValue.getTextValue() : "";
                String email = emailValue != null ? emailValue.getTextValue() : "";
                String company = companyValue != null ? companyValue.getTextValue() : "";
                return new AddToContactListener(context, name, address, phone, email, company);
            } else if (controlById instanceof PostTwitterButton) {
                return new PostTwitterListener(context, (PostTwitterButton) controlById, this.formValue);
            } else {
                // The fixed address and text from the config are the defaults. A non-blank field
                // id on the button, with a datasource item that has a value for it, replaces them
                // with that value.
                if (controlById instanceof EmailButton) {
                    EmailButton emailButton = (EmailButton) controlById;
                    String emailText = emailButton.getEmailText();
                    String emailAddress = emailButton.getEmailAddress();
                    String emailFieldId = emailButton.getEmailFieldId();
                    DatasourceItem datasourceItem = this.formValue.getDatasourceItem();
                    if (datasourceItem != null) {
                        if (StringUtils.isNotBlank(emailFieldId) && datasourceItem.getValues().containsKey(emailFieldId)) {
                            emailAddress = datasourceItem.getValues().get(emailFieldId).getTextValue();
                        }
                        // The message text is resolved the same way, independently of the address,
                        // so one can come from the item while the other stays fixed.
                        String emailTextFieldId = emailButton.getEmailTextFieldId();
                        if (StringUtils.isNotBlank(emailTextFieldId) && datasourceItem.getValues().containsKey(emailTextFieldId)) {
                            emailText = datasourceItem.getValues().get(emailTextFieldId).getTextValue();
                        }
                    }
                    return new SendEmailListener(context, emailText, emailAddress);
                } else if (controlById instanceof PostFacebookButton) {
                    PostFacebookButton postFacebookButton = (PostFacebookButton) controlById;
                    return new PostFacebookListener(context, postFacebookButton, this.formValue);
                } else {
                    if (controlById instanceof EmailPhotoButton) {
                        // The chooser always gets exactly two options for this button, camera and
                        // library, unlike PhotoInput below, which builds its list from flags.
                        ChooseActionListener chooseActionListener = new ChooseActionListener(context);
                        chooseActionListener.add(new TakePhotoListener(context, controlById));
                        chooseActionListener.add(new ChooseFromLibraryListener(context, controlById));
                        return chooseActionListener;
                    } else if (controlById instanceof PDFButton) {
                        PDFButton pdfButton = (PDFButton) controlById;
                        // The URL comes from the datasource field only when an item exists, the field
                        // is not marked as unused and the item has a value for it. Otherwise the
                        // fixed URL from the config is used.
                        SValue pdfUrlValue = this.formValue.getDatasourceItem() != null && !pdfButton.getFieldId().isDontUse()
                                ? DataSourceUtils.getValueFromDSByFieldId(this.formValue.getDatasourceItem(), pdfButton.getFieldId().getId()) : null;
                        // When there is no datasource item, or the field is marked unused, the
                        // lookup is skipped and the fixed config URL applies.
                        if (pdfUrlValue != null) {
                            return new PDFRunListener(context, pdfUrlValue.getTextValue(), view);
                        }
                        return new PDFRunListener(context, pdfButton.getUrl(), view);
                    } else if (controlById instanceof LoginButton) {
                        // The Context is cast to Activity here and for SignupButton. These buttons
                        // must be shown inside an Activity context.
                        return new LoginClickListener((Activity) context, (LoginButton) controlById, this.parentView);
                    } else {
                        if (controlById instanceof SignupButton) {
                            return new SignupClickListener((Activity) context);
                        }
                        if (controlById instanceof LogoutButton) {
                            return new LogoutClickListener((LogoutButton) controlById, context);
                        }
                        if (controlById instanceof RemoveAccountButton) {
                            return new RemoveAccountButtonListener(context);
                        }
                        if (controlById instanceof SubmitButton) {
                            // Submit, reset and clear act on the parent view rather than on the
                            // button itself, so parentView must be the form container.
                            return new SubmitButtonListener((SubmitButton) controlById, this.parentView);
                        }
                        if (controlById instanceof ResetButton) {
                            return new ResetButtonListener(this.parentView);
                        }
                        if (controlById instanceof ClearButton) {
                            return new ClearButtonListener(this.parentView);
                        }
                        if (controlById instanceof TrackingButton) {
                            // The clicked view must implement STrackingButtonViewContract, or this
                            // cast fails.
                            return new TrackingButtonListener(context, this.parentView, (STrackingButtonViewContract) view, (TrackingButton) controlById);
                        }
                        if (controlById instanceof StopTrackingButton) {
                            return new StopTrackingButtonListener((StopTrackingButton) controlById, context, this.parentView);
                        }
                        if (controlById instanceof ForgotPasswordButton) {
                            return new ForgotPasswordListener(view, this.formValue, this.requestor);
                        }
                        if (controlById instanceof CallButton) {
                            DatasourceItem datasourceItem = this.formValue.getDatasourceItem();
                            // The datasource field is used only when an item exists and the field
                            // id is non-blank. If the item has no value for that field, the
                            // literal text "Error" is passed as the phone number in place of the
                            // config number.
                            if (datasourceItem != null && StringUtils.isNotBlank(((CallButton) controlById).getPhoneFieldId())) {
                                CallButton callButton = (CallButton) controlById;
                                SValue phoneValue = DataSourceUtils.getValueFromDSByFieldId(datasourceItem, callButton.getPhoneFieldId());
                                return new CallButtonClick(context, phoneValue != null ? phoneValue.getTextValue() : "Error");
                            }
                            // Used when there is no item or no field id: the fixed config number
                            // is dialled.
                            return new CallButtonClick(context, ((CallButton) controlById).getPhoneNumber());
                        } else if (controlById instanceof SendSMSButton) {
                            SendSMSButton sendSMSButton = (SendSMSButton) controlById;
                            String phoneNumber = sendSMSButton.getPhoneNumber();
                            String messageText = sendSMSButton.getMessageText();
                            String messageTextFieldId = sendSMSButton.getMessageTextFieldId();
                            String phoneFieldId = sendSMSButton.getPhoneFieldId();
                            // Each of the number and the text is replaced only when its field id
                            // is non-empty, differs from "_dontuse_" and has an entry in the item.
                            // With phoneFieldId "_dontuse_", the config phone number stays even if
                            // the item has a field by that name. The test is isNotEmpty, so a
                            // whitespace-only id still counts as set, unlike the email branch,
                            // which uses isNotBlank.
                            if (this.formValue.getDatasourceItem() != null) {
                                if (StringUtils.isNotEmpty(phoneFieldId) && !"_dontuse_".equals(phoneFieldId) && this.formValue.getDatasourceItem().getValues().containsKey(phoneFieldId)) {
                                    phoneNumber = this.formValue.getDatasourceItem().getValues().get(phoneFieldId).getTextValue();
                                }
                                if (StringUtils.isNotEmpty(messageTextFieldId) && !"_dontuse_".equals(messageTextFieldId) && this.formValue.getDatasourceItem().getValues().containsKey(messageTextFieldId)) {
                                    messageText = this.formValue.getDatasourceItem().getValues().get(messageTextFieldId).getTextValue();
                                }
                            }
                            return new SendSMSListener(context, phoneNumber, messageText);
                        } else if (controlById instanceof QRCodeButton) {
                            return new QrCodeButtonListener(context, (QRCodeButton) controlById);
                        } else {
                            // Only universal forms in invisible mode take this branch. Other
                            // universal forms fall through to the generic form-button handling
                            // further down.
                            if ((controlById instanceof UniversalForm) && ((UniversalForm) controlById).isUseInvisibleFormMode()) {
                                // The key and, when inside an advanced list, the list's control id
                                // are written into the shared form value before the listener is
                                // built. The listener therefore sees them, and so does any later
                                // use of this factory's form value.
                                this.formValue.setKey(this.key);
                                if (this.parentView instanceof SAdvancedListView) {
                                    this.formValue.setParentControlId(((SAdvancedListView) this.parentView).getControlId());
                                }
                                InvisibleSubmitListener invisibleSubmitListener = new InvisibleSubmitListener(context, (UniversalForm) controlById, this.formValue, getKey(), (SViewProgressWrapper) view);
                                // An invalidate callback is attached only when the parent can take
                                // one, letting the parent refresh after the invisible submit.
                                if (this.parentView instanceof InvalidateListener) {
                                    invisibleSubmitListener.setInvalidateListener((InvalidateListener) this.parentView);
                                }
                                return invisibleSubmitListener;
                            } else if (controlById instanceof CalculateButton) {
                                return new CalculateButtonListener((CalculateButton) controlById, this.parentView, this.buttons, this.formValue);
                            } else {
                                if (controlById instanceof GetDirectionsButton) {
                                    return new GetDirectionsButtonListener(context, this.formValue, (GetDirectionsButton) controlById);
                                }
                                if (controlById instanceof SubscriptionButton) {
                                    return new SubscriptionButtonClick((SubscriptionButton) controlById, context);
                                }
                                if (controlById instanceof NavigationButton) {
                                    // The parent is passed only when it is a FormView, otherwise
                                    // null, so navigation also works from non-form containers.
                                    return new SNavigationButtonClick(context, (NavigationButton) controlById, this.parentView instanceof FormView ? (FormView) this.parentView : null);
                                } else if ((controlById instanceof AddToFavoritesButton) && (view instanceof SAddToFavoritesButtonView)) {
                                    return new SAddToFavoritesClick(context, (SAddToFavoritesButtonView) view, this.parentView, controlById, this.formValue);
                                } else {
                                    // PDF-form and browser controls are recognised through static
                                    // helper checks rather than instanceof, so they can match
                                    // controls of other classes.
                                    if (PdfFormControl.isPdfFormControl(controlById)) {
                                        return new SPdfButtonFormClick(context, controlById, this.formValue);
                                    }
                                    if (BrowserButton.isBrowserControl(controlById)) {
                                        BrowserButton browserControl = BrowserButton.getBrowserControl(controlById);
                                        // A browser control configured for file download gets a
                                        // download listener. All other browser controls open
                                        // through the browser listener.
                                        if (browserControl.isFileDownload()) {
                                            return new SBrowserDownloadFileListener(context, controlById, this.formValue);
                                        }
                                        return new BrowserButtonClickListener(controlById.getControlId(), browserControl, context, this.formValue, controlById.isControlContainer());
                                    } else if (controlById instanceof SelectButton) {
                                        return new SelectButtonClick(context, (SelectButton) controlById, this.parentView, (SViewProgressWrapper) view);
                                    } else {
                                        if (controlById instanceof FileUploadInput) {
                                            return new DataUploadButtonListener(context, view, controlById, this.formValue);
                                        }
                                        if (controlById instanceof TableInput) {
                                            return new TableInputAddClick(context, (STableInputView) view, (TableInput) controlById, this.formValue);
                                        }
                                        if (controlById instanceof PhotoInput) {
                                            // The options depend on the control's flags. Library
                                            // access adds both the local library and the cloud
                                            // option. Memo drawing is transparent when a PDF frame
                                            // is set. Clear is offered only when the view already
                                            // holds a non-empty value. For example, with camera
                                            // allowed, library and memos off and an empty view,
                                            // the chooser holds one option.
                                            PhotoInput photoInput = (PhotoInput) controlById;
                                            ChooseActionListener chooseActionListener = new ChooseActionListener(context);
                                            if (photoInput.isAllowTakePhoto()) {
                                                chooseActionListener.add(new TakePhotoListener(context, photoInput));
                                            }
                                            if (photoInput.isAllowChooseFromLibrary()) {
                                                chooseActionListener.add(new ChooseFromLibraryListener(context, photoInput));
                                                chooseActionListener.add(new CloudPhotoListener(context, photoInput.getControlId()));
                                            }
                                            if (photoInput.isAllowMemos()) {
                                                DrawListener drawListener = new DrawListener(context, photoInput, (SImageInputView) view);
                                                drawListener.setTransparent(photoInput.getPdfFrame() != null);
                                                chooseActionListener.add(drawListener);
                                            }
                                            // The view is cast to SCanBeCleared only when a value
                                            // exists. Views without a value never need to support
                                            // clearing.
                                            if (view.getValue() != null && !view.getValue().isEmpty()) {
                                                chooseActionListener.add(new ClearListener((SCanBeCleared) view));
                                            }
                                            return chooseActionListener;
                                        } else if (controlById instanceof DrawingInput) {
                                            // Drawing inputs always keep the aspect ratio, and
                                            // they use the same PDF-frame rule for transparency as
                                            // photo memos.
                                            DrawListener drawListener = new DrawListener(context, controlById, (SImageInputView) view);
                                            drawListener.setKeepAspectRatio(true);
                                            drawListener.setTransparent(((DrawingInput) controlById).getPdfFrame() != null);
                                            ChooseActionListener chooseActionListener = new ChooseActionListener(context);
                                            chooseActionListener.add(drawListener);
                                            if (view.getValue() != null && !view.getValue().isEmpty()) {
                                                chooseActionListener.add(new ClearListener((SCanBeCleared) view));
                                            }
                                            return chooseActionListener;
                                        } else if (wrappedControl instanceof DrawingButton) {
                                            return new DrawListener(context, wrappedControl, null);
                                        } else if (controlById instanceof AudioInput) {
                                            return new AudioInputClickListener(context, (AudioInput) controlById, (SAudioInputView) view);
                                        } else {
                                            if (controlById instanceof DocumentUploadInput) {
                                                DocumentUploadInput documentUploadInput = (DocumentUploadInput) controlById;
                                                // PDF-type uploads get a PDF-specific listener.
                                                // Every other document type goes to the generic
                                                // document listener.
                                                return documentUploadInput.getDocumentType() == DocumentUploadInput.DocumentType.PDF ? new PdfDocumentInputClickListener(context, documentUploadInput, (SDocumentInputView) view) : new AnyDocumentInputClickListener(context, documentUploadInput, (SDocumentInputView) view);
                                            } else if (controlById instanceof LocationInput) {
                                                return new LocationInputClickListener(context, (LocationInput) controlById, (SLocationInputView) view);
                                            } else {
                                                if (controlById instanceof CodeInput) {
                                                    return new CodeInputClickListener(context, (CodeInput) controlById);
                                                }
                                                if (controlById instanceof VideoInput) {
                                                    return new VideoInputClickListener(context, (VideoInput) controlById, (SVideoInputView) view);
                                                }
                                                // If either the control or its wrapped control is a
                                                // ReminderButton, every branch inside is skipped and
                                                // the reminders listener at the end is returned.
                                                if (!(controlById instanceof ReminderButton) && !(wrappedControl instanceof ReminderButton)) {
                                                    if (controlById instanceof DataPreloadButton) {
                                                        DataPreloadButton dataPreloadButton = (DataPreloadButton) controlById;
                                                        // A preload button with offline mode gets a
                                                        // switchable listener, which needs the view to be an
                                                        // SOfflineButtonProgressView. Otherwise the plain
                                                        // preload listener is used.
                                                        return dataPreloadButton.hasOfflineMode() ? new DataPreloadSwitchableClickListener(context, dataPreloadButton, (SOfflineButtonProgressView) view) : new DataPreloadClickListener(context, dataPreloadButton, view);
                                                    } else if ((controlById instanceof ServerFilteredControl) || (wrappedControl instanceof ServerFilteredControl)) {
                                                        // The control itself is preferred when it is
                                                        // server-filtered. Otherwise the wrapped control is
                                                        // used.
                                                        ServerFilteredControl serverFilteredControl = controlById instanceof ServerFilteredControl ? (ServerFilteredControl) controlById : (ServerFilteredControl) wrappedControl;
                                                        // The nested choice works as follows. A
                                                        // multiple-choice list always gets the multichoice
                                                        // listener, whether or not its filter is ready.
                                                        // Otherwise an unready filter for the current key
                                                        // shows the localized alert. When the filter is
                                                        // ready, a table-selection control (tested on the
                                                        // outer control) gets TableSelectionClick, a payment
                                                        // control gets the payment click, and anything else
                                                        // gets SFormButtonClick with the parent view.
                                                        return serverFilteredControl instanceof MultipleChoiceList ? new MultichoiceClickListener(((MultipleChoiceList) serverFilteredControl).getControlId(), this.buttons, this.parentView, view, this.formValue) : serverFilteredControl.isFilterReady(getKey()) ? TableSelectionControl.isTableSelectionControl(controlById) ? new TableSelectionClick(controlById, this.formValue) : serverFilteredControl instanceof PaymentControl ? new SPaymentFormButtonClick(context, controlById, this.formValue, getKey()) : new SFormButtonClick(controlById, this.formValue, getKey(), this.parentView) : new AlertExecutor(context, Utils.getLocalString("emptyRequieredSearchFilter", "Not enough information. Please, make sure all the necessary fields are filled out to be able to apply a search filter."));
                                                    } else if (TableSelectionControl.isTableSelectionControl(controlById)) {
                                                        // the rows picked go into the value of the form that holds the selection
                                                        return new TableSelectionClick(controlById, this.formValue);
                                                    } else if (controlById instanceof AddToCartButton) {
                                                        // The cart listener gets the datasource item
                                                        // directly, which may be null when the form has no
                                                        // item.
                                                        return new SAddToCartClickListener(context, (AddToCartButton) controlById, this.formValue.getDatasourceItem());
                                                    } else {
                                                        if (this.formValue != null) {
                                                            // Inside an advanced list, the form value may first
                                                            // have its datasource item swapped for an empty
                                                            // child matching the target form's datasource. That
                                                            // change is made in place on this factory's form
                                                            // value.
                                                            SFormValue preparedFormValue = this.parentView instanceof SAdvancedListView ? prepareFormValueForAdvancedListButton(controlById, this.formValue) : this.formValue;
                                                            return new SFormButtonClick(controlById, preparedFormValue, getKey());
                                                        }
                                                        // With no form value set, the generic form button
                                                        // still opens, just without any form data.
                                                        return new SFormButtonClick(controlById, null, getKey());
                                                    }
                                                }
                                                return new RemindersClickListener(context, controlById, this.formValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adjusts the form value before an advanced-list row opens a universal form whose data-source
     * action targets a different datasource than the row's item. Non-form controls, forms without
     * an action, unknown target datasources and matching datasources leave the value untouched. In
     * the remaining case the value's item is replaced, in place, by an empty child of the current
     * item created for the target datasource. For example, a row item from datasource 5 and a form
     * targeting 7 end with an empty child item for 7, while a form targeting 5 keeps the row item.
     * The form value must hold a datasource item with a non-null datasource id, because that id is
     * unboxed.
     */
    private SFormValue prepareFormValueForAdvancedListButton(Control control, SFormValue sFormValue) {
        Config config = SnappiiApplication.getConfig();
        String controlId = control.getControlId();
        Control controlById = SnappiiApplication.getConfig().getControlById(controlId);
        if (controlById instanceof UniversalForm) {
            FormAction dataSourceAction = ((UniversalForm) controlById).getDataSourceAction();
            if (dataSourceAction != null) {
                DataSource dataSourceById = config.getDataSourceById(dataSourceAction.getDataSourceId());
                if (dataSourceById == null || dataSourceById.getId() != sFormValue.getDatasourceItem().getDataSourceId().intValue()) {
                    if (dataSourceById != null) {
                        boolean found = false;
                        // Only relationships declared on the target datasource are scanned. The
                        // match requires the target as child and the row's datasource as parent.
                        for (Relationship relationship : dataSourceById.getRelationships()) {
                            if (relationship.getChildDataSourceId() == dataSourceById.getId() && relationship.getParentDataSourceId() == sFormValue.getDatasourceItem().getDataSourceId().intValue()) {
                                sFormValue.setDatasourceItem(DatasourceItem.createEmptyChild(sFormValue.getDatasourceItem(), dataSourceById.getId()));
                                found = true;
                                break;
                            }
                        }
                        // When no relationship matched, the item is still replaced with an empty
                        // child for the target datasource.
                        if (!found) {
                            sFormValue.setDatasourceItem(DatasourceItem.createEmptyChild(sFormValue.getDatasourceItem(), dataSourceById.getId()));
                        }
                    }
                    return sFormValue;
                }
                return sFormValue;
            }
            return sFormValue;
        }
        return sFormValue;
    }

    /**
     * Setters return this so callers can chain configuration before calling getListener. The
     * values stay on the factory and apply to every later click until they are set again.
     */
    public SButtonActionFactory setButtons(List<Control> buttons) {
        this.buttons = buttons;
        return this;
    }

    public SButtonActionFactory setFormValue(SFormValue sFormValue) {
        this.formValue = sFormValue;
        return this;
    }

    public SButtonActionFactory setRequestor(NewSnappiiRequestor newSnappiiRequestor) {
        this.requestor = newSnappiiRequestor;
        return this;
    }

    public SButtonActionFactory setParentView(View view) {
        this.parentView = view;
        return this;
    }

    /**
     * The key is passed to form, payment and invisible-submit listeners, and it is the key used to
     * test whether a server filter is ready.
     */
    public SButtonActionFactory setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * An executor whose only action is to show a message with a single dismiss button. It is used
     * when a server-filtered control's filter is not ready.
     */
    private static class AlertExecutor implements Executor {
        private final Context context;
        String text;

        public AlertExecutor(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void execute() {
            // The OK label is fetched through Utils.getLocalString with a default, and the button
            // only dismisses the dialog without further action.
            new AlertDialog.Builder(this.context).setMessage(this.text).setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }
}
