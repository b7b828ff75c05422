/*
 * Builds one UI control object from a control's JSON description in the app config, and writes
 * side data into the shared Config as it goes. parse first fills a plain SnappiiButton with the
 * properties every control shares (frame, image or text style, id, theme, titles, font, enable and
 * show formulas), and then the controlType string selects a more specific control, most of them
 * built from that base button and a few read straight from the JSON by Gson. Several types become
 * a full-screen control that the base button opens; the base button then takes a fresh id. After
 * the chosen branch, constraints are attached, the result is registered in the config's control
 * map and text inputs get validations from their data type. Because Config collects fonts, dynamic
 * controls, default form ids, navigation buttons and the web view flag, and some branches look up
 * other controls by id, the order in which controls are parsed can change the result.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.HelpMessageMode;
import com.solrafen.snappii.config.SnappiiPageExtendedParser;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AddToCartButton;
import com.solrafen.snappii.config.controls.AddToContactsButton;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CallButton;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.ClearButton;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CountInput;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.EmailButton;
import com.solrafen.snappii.config.controls.EmailPhotoButton;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.ForgotPasswordButton;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.ImageScaleType;
import com.solrafen.snappii.config.controls.Instructions;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultilineEntryInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.PostFacebookButton;
import com.solrafen.snappii.config.controls.PostTwitterButton;
import com.solrafen.snappii.config.controls.QRCodeButton;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.RadioGroup;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.RecordQuality;
import com.solrafen.snappii.config.controls.ReminderButton;
import com.solrafen.snappii.config.controls.RemoveAccountButton;
import com.solrafen.snappii.config.controls.ResetButton;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SectionBreaker;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.SendSMSButton;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SignupButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.config.controls.dynamic.AdvancedAddressList;
import com.solrafen.snappii.config.controls.dynamic.AdvancedAddressListWrapper;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardList;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardListWrapper;
import com.solrafen.snappii.config.controls.dynamic.RSSItemControl;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.config.themes.TextLabelTheme;
import com.solrafen.snappii.ui.validation.Validation;
import com.solrafen.snappii.ui.validation.ValidationsFactory;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds only static helpers; nothing is kept between calls except what is written into the Config
 * that callers pass in.
 */
public class ControlParser {
    /**
     * Returns the control for one JSON object, or the base SnappiiButton itself when controlType
     * matches no branch below, so the result is never null. The JSON is only read and config is
     * written. Which keys are required depends on the type: a missing one makes get(...) return
     * null, the following getAs... call throws, and the catch at the end rethrows it as an
     * IllegalArgumentException carrying the control's type, title and name.
     */
    public static Control parse(JsonObject control, Gson gson, Config config) {
        String type = null;
        try {
            // The base button takes every setting shared by all control types before the type is
            // known, so this work happens once; most branches then hand it to a subclass
            // constructor or wrap it.
            SnappiiButton newControl = new SnappiiButton();
            newControl.setAdSettings(AdSettings.parse(control));
            // frame and pdfFrame are optional, but when present each must be a JSON object,
            // otherwise getAsJsonObject throws and the whole control fails to parse; keys missing
            // inside a frame object default to zero.
            JsonElement frameelement = control.get("frame");
            if (frameelement != null) {
                newControl.setFrame(getFrameFromObj(frameelement.getAsJsonObject()));
            }

            JsonElement pdfFrameElement = control.get("pdfFrame");
            if (pdfFrameElement != null) {
                newControl.setPdfFrame(getFrameFromObj(pdfFrameElement.getAsJsonObject()));
            }
            JsonElement imageUrl = control.get("imageUrl");


            // Image style is the default and is replaced by text style when imageUrl is absent or
            // blank. StringUtils.isNotBlank treats whitespace as blank, so an imageUrl of "  "
            // gives a text button and leaves the image URL unset.
            newControl.setControlType(ControlType.BUTTON_IMAGE);
            if (imageUrl != null && StringUtils.isNotBlank(imageUrl.getAsString()))
                newControl.setImageUrl(imageUrl.getAsString());
            else
                newControl.setControlType(ControlType.BUTTON_TEXT);
            final JsonElement controlIdJsonElement = control.get("controlId");
            // The raw element is handed over unchanged and is null when the key is absent.
            newControl.setControlIdFromJson(controlIdJsonElement);

            final JsonElement tableInputId = control.get("tableInputId");
            // A table input id equal to the literal "_dontuse_" is treated like an absent key, so
            // the button keeps no table input id.
            if (tableInputId != null && !"_dontuse_".equals(tableInputId.getAsString())) {
                newControl.setTableInputId(tableInputId.getAsString());
            }

            // controlType is the one key read here without a presence check; when it is missing,
            // getAsString on null throws, the catch wraps it, and the message then carries no type
            // because the key is absent.
            type = control.get("controlType").getAsString();
            newControl.setControlTypeConfig(type);
            String frameType = "";
            // frameType stays empty when absent. Only the chart and reminder branches read it, and
            // for both an empty value leads to the wrapped full-screen form.
            if (control.has("frameType")) {
                frameType = control.get("frameType").getAsString();
            }
            if (control.has("linkedLabelId")) {
                // A linked button id read in the Label branch replaces this value when forButton
                // is 1, because it is set later.
                newControl.setLinkedControlId(control.get("linkedLabelId").getAsString());
            }
            ButtonTheme theme = ButtonTheme.parseFromJson(control, config);
            newControl.setTheme(theme);
            // All optional keys are read up front as raw elements, each null when absent. Each
            // branch uses only those its type understands and ignores the rest, so an unused key
            // never causes an error.
            final JsonElement emailAddress = control.get("emailAddress");
            final JsonElement emailFieldId = control.get("emailFieldId");
            final JsonElement textFieldId = control.get("textFieldId");

            final JsonElement text = control.get("text");
            final JsonElement urlFieldId = control.get("urlFieldId");
            final JsonElement mediaFieldId = control.get("mediaFieldId");
            final JsonElement thumbnailFieldId = control.get("thumbnailFieldId");
            final JsonElement dataSourceId = control.get("dataSourceId");
            final JsonElement url = control.get("url");
            final JsonElement mediaUrl = control.get("mediaUrl");
            final JsonElement thumbnailUrl = control.get("thumbnailUrl");
            final JsonElement imageFieldId = control.get("imageFieldId");
            final JsonElement isSharingEnabled = control.get("isSharingEnabled");
            final JsonElement mode = control.get("mode");
            final JsonElement operationName = control.get("operationName");
            final JsonElement consumerId = control.get("consumerId");
            final JsonElement typeElement = control.get("type");
            final JsonElement initNavigationBarTitle = control.get("initNavigationBarTitle");
            final JsonElement locationFieldId = control.get("locationFieldId");
            final JsonElement tabId = control.get("tabId");
            final JsonElement tabType = control.get("tabType");
            final JsonElement scrollable = control.get("scrollable");
            final JsonElement nameJsonElement = control.get("name");
            final JsonElement fieldId = control.get("fieldId");
            final JsonElement placeHolder = control.get("placeHolder");
            final JsonElement autoMoveOtherControlToFillSpace = control.get("autoMoveOtherControlToFillSpace");

            // Both formulas are null unless their flag is "1". They are set on the base button
            // here; the Gson-built branches near the end set them again because those objects are
            // not constructed from the base button.
            Formula enablingFormula = parseEnableDisableFormula(control);
            Formula viewingFormula = parseShowHideFormula(control);
            newControl.setEnablingFormula(enablingFormula);
            newControl.setViewingFormula(viewingFormula);

            if (nameJsonElement != null) {
                newControl.setName(nameJsonElement.getAsString());
            }

            final JsonElement formView = control.get("formView");
            final JsonElement showMessages = control.get("showMessages");
            final JsonElement subject = control.get("subject");
            final JsonElement phoneNumber = control.get("phoneNumber");
            final JsonElement phoneFieldId = control.get("phoneFieldId");
            final JsonElement addressFieldId = control.get("addressFieldId");
            final JsonElement codeImageFieldId = control.get("codeImageFieldId");
            final JsonElement codeDataFieldId = control.get("codeDataFieldId");
            final JsonElement imageParameterName = control.get("imageParameterName");
            final JsonElement camera = control.get("camera");

            // The title becomes the button's label, while the navigation title prefers
            // initNavigationBarTitle and falls back to title. Example: {"title":"Menu"} gives
            // label and title "Menu"; adding "initNavigationBarTitle":"Main" changes only the
            // title to "Main".
            final JsonElement titleJsonElement = control.get("title");
            if (titleJsonElement != null) {
                newControl.setLabel(titleJsonElement.getAsString());
            }

            if (initNavigationBarTitle != null) {
                newControl.setTitle(initNavigationBarTitle.getAsString());
            } else if (titleJsonElement != null) {
                newControl.setTitle(titleJsonElement.getAsString());
            }

            // A custom font is stored on the button and also registered with config, so each
            // control that names a font adds it to the config's font list.
            final JsonElement customFont = control.get("customFont");
            if(customFont != null){
                String fontName = customFont.getAsString();
                newControl.setCustomFontName(fontName);
                config.addFont(fontName);
            }
            // Starts as the base button so that an unknown controlType still yields a plain
            // button; every branch that wraps a full-screen control sets it back to the base
            // button.
            SnappiiButton button = newControl;
            if ("DataPreloadButton".equals(type)) {
                button = new DataPreloadButton(newControl, control, config);
            } else if (type.equals("EmailButton") || type.equals("SendEmailButton")) {
                EmailButton emailButton = new EmailButton(newControl);
                button = emailButton;
                if (emailAddress != null) {
                    emailButton.setEmailAddress(emailAddress.getAsString());
                }
                if (emailFieldId != null) {
                    emailButton.setEmailFieldId(emailFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (textFieldId != null) {
                    emailButton.setEmailTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (text != null) {
                    emailButton.setEmailText(text.getAsString());
                }
            } else if (type.equals("VideoButton") || type.equals("Video")) {
                // Full-screen wrapper pattern, used here and by several later branches: the
                // full-screen control takes the id given in the config, the base button gets a
                // fresh guid, the full-screen control is registered in the config map and linked
                // from the base button, and the base button is what this method returns and
                // registers at the end. A lookup by the configured id therefore finds the
                // full-screen control, not the button that opens it.
                VideoButton videoButton = new VideoButton(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                videoButton.setControlType(ControlType.FULL_SCREEN);
                // The video URL is stored as given, while urlFieldId below goes through
                // FieldId.parseFromJson rather than the bracket stripping used by other buttons.
                JsonElement youtubeUrl = control.get("YouTubeUrl");
                if (youtubeUrl != null) {
                    videoButton.setVideoUrl(youtubeUrl.getAsString());
                }
                if (urlFieldId != null) {
                    videoButton.setUrlFieldId(FieldId.parseFromJson(urlFieldId));
                }
                config.addControlToControlMap(videoButton);
                newControl.setControl(videoButton);
                button = newControl;
            } else if (type.equals("Label")) {
                // A label requires color as a JSON object and a numeric fontSize; if either is
                // missing, the whole control fails with the wrapped exception.
                Label label = new Label(newControl);
                button = label;
                final JsonObject jsonColor = control
                        .get("color").getAsJsonObject();
                label.setColor(ColorParser.jsonToColor(jsonColor));
                label.setFontSize(control.get("fontSize").getAsDouble());
                // First pass over text: any text containing both "<" and ">" is bound as a field
                // id, otherwise it is plain text. The block further down runs afterwards and sets
                // the same properties again, so where both set a value, the later one remains.
                if (text != null) {
                    String textForLabel = text.getAsString();
                    if (textForLabel.contains("<") && textForLabel.contains(">")) {
                        label.setTextFieldId(FieldId.parseFromJson(text));
                    } else {
                        label.setText(textForLabel);
                    }
                }
                final JsonElement textAlignmentJsonArray = control
                        .get("textAlignment");
                if (textAlignmentJsonArray != null) {
                    label.setTextAlignment(textAlignmentJsonArray.getAsString());
                }
                final JsonElement verticalAlignJsonArray = control
                        .get("verticalAlign");
                if (verticalAlignJsonArray != null) {
                    label.setVerticalAlign(verticalAlignJsonArray.getAsString());
                }

                // Second pass, which decides text versus field binding. An explicit textFieldId
                // wins and the text is kept as well. Otherwise only text that is one whole
                // placeholder is bound, and only when useDataSource is absent or not "0".
                // Examples: "<price>" is bound to a field; "<price>" with useDataSource "0" is
                // shown literally; "Total <price>" does not match the full pattern and is set as
                // text.
                String textForLabel = "";
                if (text != null) {
                    textForLabel = text.getAsString();
                }
                if (textFieldId != null) {
                    label.setTextFieldId(FieldId.parseFromJson(textFieldId));
                    label.setText(textForLabel);
                } else {
                    // matches() tests the whole string, and [^<>]* forbids nested brackets, so
                    // "<a><b>" also falls through to plain text.
                    if (Pattern.compile("<([^<>]*)>").matcher(textForLabel).matches()) {
                        final JsonElement useDataSource = control.get("useDataSource");
                        if (useDataSource == null || !"0".equals(useDataSource.getAsString())) {
                            label.setTextFieldId(FieldId.parseFromJson(text));
                        } else {
                            label.setText(textForLabel);
                        }
                    } else {
                        label.setText(textForLabel);
                    }
                }

                if (dataSourceId != null) {
                    // A non-numeric dataSourceId is logged and skipped, leaving the label without
                    // a data source, whereas the tracking branches further down let the same
                    // NumberFormatException leave the method.
                    try {
                        int dsId = dataSourceId.getAsInt();
                        label.setDataSourceId(dsId);
                    } catch (NumberFormatException ex) {
                        Timber.e(ex);
                    }
                }
                if (control.has("forButton")) {
                    // forButton is true only for the number 1 (or the string "1"); only then is
                    // linkedButtonId read, and it replaces the linked id taken from linkedLabelId
                    // above.
                    boolean forButton = (control.get("forButton").getAsInt() == 1);
                    label.setForButton(forButton);
                    if (forButton && control.has("linkedButtonId")) {
                        label.setLinkedControlId(control.get("linkedButtonId").getAsString());
                    }
                }
            } else if (type.equals("Image")) {
                // A url containing both angle brackets becomes an image field through
                // FieldId.fromString, and any other url is used as a literal image URL. An
                // imageFieldId key, handled next, replaces that field id because it is set
                // afterwards.
                Image image = new Image(newControl);
                button = image;
                if (url != null) {
                    String imageUrlForImage = url.getAsString();
                    if (imageUrlForImage.contains("<") && imageUrlForImage.contains(">")) {
                        image.setImageFieldId(FieldId.fromString(imageUrlForImage));
                    } else {
                        image.setImageUrl(imageUrlForImage);
                    }
                }
                if (imageFieldId != null) {
                    image.setImageFieldId(FieldId.parseFromJson(imageFieldId));
                }

                // keepImageRatio is optional and true only for 1; without the key the image keeps
                // whatever default Image has.
                if (control.has("keepImageRatio")) {
                    image.setKeepOriginalRatio(control.get("keepImageRatio").getAsInt() == 1);
                }

                ImageScaleType imageScaleType = ImageScaleType.parseFromJson(control);
                image.setImageScaleType(imageScaleType);

            } else if ("AudioPlayer".equals(type)) {
                // Media field ids are stored with brackets removed, while media and thumbnail URLs
                // are stored as given; a player can hold both a field id and a URL at once.
                AudioPlayer audioPlayer = new AudioPlayer(newControl, control);
                button = audioPlayer;
                if (mediaFieldId != null) {
                    audioPlayer.setMediaFieldId(mediaFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (mediaUrl != null) {
                    audioPlayer.setMediaUrl(mediaUrl.getAsString());
                }
            } else if ("VideoPlayer".equals(type)) {
                VideoPlayer videoPlayer = new VideoPlayer(newControl);
                button = videoPlayer;
                if (mediaFieldId != null) {
                    videoPlayer.setMediaFieldId(mediaFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (mediaUrl != null) {
                    videoPlayer.setMediaUrl(mediaUrl.getAsString());
                }
                if (thumbnailFieldId != null) {
                    videoPlayer.setThumbnailFieldId(thumbnailFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (thumbnailUrl != null) {
                    videoPlayer.setThumbnailUrl(thumbnailUrl.getAsString());
                }
            } else if (type.equals("LoginButton")) {
                // Mode, operation name and consumer id are optional. A non-numeric consumerId
                // throws NumberFormatException, which is an IllegalArgumentException, so it passes
                // through the catch without the control's type and name added.
                LoginButton loginButton = new LoginButton(newControl);
                button = loginButton;
                if (mode != null) {
                    loginButton.setMode(mode.getAsString());
                }
                if (operationName != null) {
                    loginButton.setOperationName(operationName.getAsString());
                }
                if (consumerId != null) {
                    loginButton.setConsumerId(consumerId.getAsInt());
                }
            } else if (type.equals("SignupButton")) {
                SignupButton signupButton = new SignupButton(newControl);
                button = signupButton;
            } else if (type.equals("BrowserButton")) {
                // type "view" embeds the browser as a FRAME built from the base button and
                // returned directly; any other type, including a missing one, uses the full-screen
                // wrapper pattern. The settings that follow go to newButton in both cases.
                BrowserButton newButton = null;
                if (typeElement != null && "view".equals(typeElement.getAsString())) {
                    newButton = new BrowserButton(newControl);
                    newButton.setControlType(ControlType.FRAME);
                    button = newButton;
                } else {
                    newButton = new BrowserButton(newControl.getControlId());
                    newControl.setControlId(Utils.guid());
                    newButton.setControlType(ControlType.FULL_SCREEN);
                    config.addControlToControlMap(newButton);
                    newControl.setControl(newButton);
                }
                // Both flags are optional and true only for 1.
                if (control.has("enableFileDownload")) {
                    newButton.setFileDownload(control.get("enableFileDownload").getAsInt() == 1);
                }
                if (control.has("hasCookieConfirmation")) {
                    newButton.setCookieConfirmation(control.get("hasCookieConfirmation").getAsInt() == 1);
                }
                if (url != null) {
                    newButton.setUrl(url.getAsString());
                }
                JsonElement html = control.get("html");
                if (html != null) {
                    newButton.setHtml(html.getAsString());
                }
                if (urlFieldId != null) {
                    newButton.setUrlFieldId(urlFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                JsonElement htmlFieldId = control.get("htmlFieldId");
                if (htmlFieldId != null) {
                    newButton.setHtmlFieldId(htmlFieldId.getAsString().replace("<", "").replace(">", ""));
                }

                JsonElement codeSource = control.get("codeSource");
                if (codeSource != null) {
                    newButton.setCodeSource(codeSource.getAsString());
                }

                JsonElement zipFileUrl = control.get("zipFileUrl");
                if (zipFileUrl != null) {
                    newButton.setZipFileUrl(zipFileUrl.getAsString());
                }

                JsonElement indexPath = control.get("indexPath");
                if (indexPath != null) {
                    newButton.setIndexPath(indexPath.getAsString());
                }
                JsonElement newWebTab = control.get("newWebTab");
                if (newWebTab != null) {
                    // Gson reads a non-boolean primitive by parsing its string, so only JSON true
                    // or the string "true" in any case turns this on; a numeric 1 reads as false.
                    newButton.setNewWebTab(newWebTab.getAsBoolean());
                }
                if (typeElement != null) {
                    newButton.setType(typeElement.getAsString());
                }
                // Set for every browser control, framed or full-screen, so config knows a web view
                // is present.
                config.setWebViewExist(true);
            } else if (type.equals("CallButton")) {
                CallButton callButton = new CallButton(newControl);
                button = callButton;
                if (phoneNumber != null) {
                    callButton.setPhoneNumber(phoneNumber.getAsString());
                }
                if (phoneFieldId != null) {
                    callButton.setPhoneFieldId(phoneFieldId.getAsString().replace("<", "").replace(">", ""));
                }
            } else if (type.equals("SendTextButton")) {
                // Unlike the call button above, phone and message field ids are stored here as
                // given, angle brackets included.
                SendSMSButton smsButton = new SendSMSButton(newControl);
                button = smsButton;
                if (phoneNumber != null) {
                    smsButton.setPhoneNumber(phoneNumber.getAsString());
                }
                if (phoneFieldId != null) {
                    smsButton.setPhoneFieldId(phoneFieldId.getAsString());
                }
                if (text != null) {
                    smsButton.setMessageText(text.getAsString());
                }
                if (textFieldId != null) {
                    smsButton.setMessageTextFieldId(textFieldId.getAsString());
                }
            } else if (type.equals("AddToContactsButton")) {
                AddToContactsButton addToContactsButton = new AddToContactsButton(newControl);
                button = addToContactsButton;
                // Every contact field id in this branch is optional and stored with angle brackets
                // removed; absent keys leave that contact field unset.
                final JsonElement nameFieldId = control.get("nameFieldId");
                if (nameFieldId != null) {
                    addToContactsButton.setNameFieldId(nameFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (addressFieldId != null) {
                    addToContactsButton.setAddressFieldId(addressFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (phoneFieldId != null) {
                    addToContactsButton.setPhoneFieldId(phoneFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (emailFieldId != null) {
                    addToContactsButton.setEmailFieldId(emailFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                final JsonElement companyFieldId = control.get("companyFieldId");
                if (companyFieldId != null) {
                    addToContactsButton.setCompanyFieldId(companyFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                final JsonElement homePageFieldId = control.get("homePageFieldId");
                if (homePageFieldId != null) {
                    addToContactsButton.setHomePageFieldId(homePageFieldId.getAsString().replace("<", "").replace(">", ""));
                }

            } else if (type.equals("PostFacebookButton")) {
                PostFacebookButton postFacebookButton = new PostFacebookButton(newControl);
                button = postFacebookButton;
                if (textFieldId != null) {
                    postFacebookButton.setTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (text != null) {
                    postFacebookButton.setPostText(text.getAsString());
                }
            } else if (type.equals("PostTwitterButton")) {
                PostTwitterButton postTwitterButton = new PostTwitterButton(newControl);
                button = postTwitterButton;
                postTwitterButton.setImageUrl(imageUrl.getAsString());
                if (textFieldId != null) {
                    postTwitterButton.setTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                if (text != null) {
                    postTwitterButton.setPostText(text.getAsString());
                }
            } else if (type.equals("MapButton")) {
                // The configured id and the nullable navigation title and location field id are
                // read before NearbyParser runs and passed to it; the map control it returns is
                // registered and linked from the base button, which is returned.
                String controlId = newControl.getControlId();
                final String navigationTitle = initNavigationBarTitle != null ? initNavigationBarTitle.getAsString() : null;
                final String locationId = locationFieldId != null ? locationFieldId.getAsString() : null;

                MapNearbyControl mapNearbyControl = NearbyParser.parse(control, newControl, controlId, navigationTitle, locationId, config);
                config.addControlToControlMap(mapNearbyControl);
                newControl.setControl(mapNearbyControl);
                button = newControl;
            } else if (type.equals("RSSReaderButton")) {
                RSSReaderButton newButton;
                newButton = new RSSReaderButton(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                newButton.setControlType(ControlType.FULL_SCREEN);
                // initNavigationBarTitle is required for an RSS reader; the same title goes to
                // both the reader and the base button.
                newButton.setTitle(initNavigationBarTitle.getAsString());
                newControl.setTitle(initNavigationBarTitle.getAsString());
                if (tabId != null) {
                    newButton.setTabId(tabId.getAsString());
                }
                if (tabType != null) {
                    newButton.setTabType(tabType.getAsString());
                }
                if (urlFieldId != null) {
                    newButton.setUrlFieldId(FieldId.parseFromJson(urlFieldId));
                }
                if (url != null) {
                    newButton.setUrl(url.getAsString());
                }
                // Each RSS reader button creates a new item control and registers it under the
                // fixed key "rss-item-control", so all readers in a config use that one key.
                RSSItemControl rssItemControl = new RSSItemControl("rss-item-control");
                rssItemControl.setControlType(ControlType.FULL_SCREEN);
                config.addDynamicControl("rss-item-control", rssItemControl);
                config.addControlToControlMap(newButton);
                newControl.setControl(newButton);
                button = newControl;
            } else if (type.equals("TextInput")) {
                TextInput textInput = new TextInput(newControl, control);
                button = textInput;
                // scrollable is required here; only the string "1" or the number 1, which Gson
                // reads as "1", turns scrolling on.
                textInput.setScrollable("1".equals(scrollable.getAsString()));
                if (nameJsonElement != null) {
                    textInput.setName(nameJsonElement.getAsString());
                }
                if (fieldId != null) {
                    textInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (placeHolder != null) {
                    textInput.setPlaceHolder(placeHolder.getAsString());
                }
            } else if (type.equals("CountInput")) {
                CountInput textInput = new CountInput(newControl, control);
                button = textInput;
                if (fieldId != null) {
                    textInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
            } else if (type.equals("AdvancedCardInput")) {
                CardInput cardInput = new CardInput(newControl);
                button = cardInput;
                // The card input reads its JSON first, so the list and the wrapper built next
                // receive an input that is already configured. Both are registered as dynamic
                // controls under their own ids, and the input keeps the wrapper's id as its list
                // id.
                cardInput.parseFromJson(control, config, gson);

                AdvancedCardList advancedCardList = new AdvancedCardList(cardInput, config);

                config.addDynamicControl(advancedCardList.getControlId(), advancedCardList);

                AdvancedCardListWrapper wrapper = new AdvancedCardListWrapper(cardInput, advancedCardList);
                config.addDynamicControl(wrapper.getControlId(), wrapper);
                cardInput.setListControlId(wrapper.getControlId());

            } else if (type.equals("AddressInput")) {
                final AddressInput addressInput = new AddressInput(newControl);
                button = addressInput;
                // Unlike the card branch, the list reads the JSON itself and is handed to the
                // wrapper instead of being registered on its own; only the wrapper is added as a
                // dynamic control.
                addressInput.parseFromJson(control, config, gson);

                final AdvancedAddressList advancedAddressList = new AdvancedAddressList(addressInput);

                advancedAddressList.fromJson(control, config, gson);

                final AdvancedAddressListWrapper wrapper = new AdvancedAddressListWrapper(advancedAddressList);
                config.addDynamicControl(wrapper.getControlId(), wrapper);
                addressInput.setListControlId(wrapper.getControlId());

            } else if (type.equals("AudioInput")) {
                AudioInput audioInput = new AudioInput(newControl);
                button = audioInput;
                // maxDuration (numeric) and quality (string) are both required for audio and video
                // inputs; RecordQuality.fromString maps the quality text.
                audioInput.setMaxDuration(control.get("maxDuration").getAsInt());
                audioInput.setRecordQuality(RecordQuality.fromString(control.get("quality").getAsString()));
                if (mediaFieldId != null) {
                    audioInput.setFieldId(FieldId.parseFromJson(mediaFieldId));
                }
            } else if (type.equals("VideoInput")) {
                VideoInput videoInput = new VideoInput(newControl);
                button = videoInput;
                videoInput.setMaxDuration(control.get("maxDuration").getAsInt());
                videoInput.setRecordQuality(RecordQuality.fromString(control.get("quality").getAsString()));
                if (mediaFieldId != null) {
                    videoInput.setFieldId(FieldId.parseFromJson(mediaFieldId));
                }
                if (thumbnailFieldId != null) {
                    videoInput.setThumbnailFieldId(thumbnailFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                ImageScaleType imageScaleType = ImageScaleType.parseFromJson(control);
                videoInput.setImageScaleType(imageScaleType);
            } else if (type.equals("NumberCalculatedField") || type.equals("DatetimeCalculatedField") || type.equals("TextCalculatedField")) {
                CalculatedField calculatedField = new CalculatedField(newControl, control, config);
                button = calculatedField;
            } else if (type.equals("DSCalculatedField")) {
                DSCalculatedField dsCalculatedField = new DSCalculatedField(newControl, control, config);
                button = dsCalculatedField;
            } else if (type.equals("DatetimeInput")) {
                DatetimeInput datetimeInput = new DatetimeInput(newControl, control);
                button = datetimeInput;
                if (nameJsonElement != null) {
                    datetimeInput.setName(nameJsonElement.getAsString());
                }
                if (fieldId != null) {
                    datetimeInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (placeHolder != null) {
                    datetimeInput.setPlaceHolder(placeHolder.getAsString());
                }
            } else if (type.equals("DocumentUploadInput")) {
                DocumentUploadInput documentUploadInput = new DocumentUploadInput(newControl);
                button = documentUploadInput;
                if (urlFieldId != null) {
                    documentUploadInput.setUrlFieldId(FieldId.parseFromJson(urlFieldId));
                }
                if (imageFieldId != null) {
                    documentUploadInput.setImageFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (control.has("cloudStorage")) {
                    documentUploadInput.setCloudStorage(control.get("cloudStorage").getAsString());
                }
                if (control.has("useForImport")) {
                    documentUploadInput.setUseForImport(control.get("useForImport").getAsBoolean());
                }
                // documentType "PDF" must match in case, "any" matches in any case, and every
                // other value, including a missing key (read as ""), gives INVALID. Example: "pdf"
                // gives INVALID, "ANY" gives ANY.
                String docType = "";
                if (control.get("documentType") != null) {
                    docType = control.get("documentType").getAsString();
                }
                if (docType.equals("PDF")) {
                    documentUploadInput.setDocumentType(DocumentUploadInput.DocumentType.PDF);
                } else if (docType.equalsIgnoreCase("any")) {
                    documentUploadInput.setDocumentType(DocumentUploadInput.DocumentType.ANY);
                } else {
                    documentUploadInput.setDocumentType(DocumentUploadInput.DocumentType.INVALID);
                }
                // True only when the key is present and equals 1; the has() check keeps a missing
                // key from throwing.
                documentUploadInput.setShowActionForAddedElements(control.has("showActionForAddedElements") && control.get("showActionForAddedElements").getAsInt() == 1);
                // When helpMode is present, helpMessageUrl becomes required; helpMode alone makes
                // the control fail.
                if (control.has("helpMode")) {
                    HelpMessageMode helpMode = HelpMessageMode.fromInt(control.get("helpMode").getAsInt());
                    documentUploadInput.setHelpMessageMode(helpMode);
                    documentUploadInput.setHelpMessageUrl(control.get("helpMessageUrl").getAsString());
                }
                final JsonElement webParamName = control.get("docUrlWebParamName");
                if (webParamName != null) {
                    documentUploadInput.setParameterName(webParamName.getAsString());
                }
                ImageScaleType imageScaleType = ImageScaleType.parseFromJson(control);
                documentUploadInput.setImageScaleType(imageScaleType);
            } else if (type.equals("EmailPhotoButton")) {
                EmailPhotoButton photoButton = new EmailPhotoButton(newControl);
                button = photoButton;
                // An email photo button requires both emailAddress and subject.
                photoButton.setEmailAddress(emailAddress.getAsString());
                photoButton.setSubject(subject.getAsString());
            } else if (type.equals("PhotoInput")) {
                PhotoInput photoInput = new PhotoInput(newControl);
                button = photoInput;
                if (imageFieldId != null) {
                    photoInput.setFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (nameJsonElement != null) {
                    photoInput.setName(nameJsonElement.getAsString());
                }
                if (control.has("allowedImageSource")) {
                    // Only the two lowest flag bits survive; see parseAllowedImageSources.
                    photoInput.setAllowedActions(parseAllowedImageSources(control));
                }
                if (control.has("default")) {
                    photoInput.setDefaultValue(control.get("default").getAsString());
                }
                if (control.has("resolution")) {
                    photoInput.setResolution(control.get("resolution").getAsInt());
                }
                // allowMemos is required here and true only for 1.
                photoInput.setAllowMemos(1 == control.get("allowMemos").getAsInt());

                ImageScaleType imageScaleType = ImageScaleType.parseFromJson(control);
                photoInput.setImageScaleType(imageScaleType);

            } else if (type.equals("LocationInput")) {
                LocationInput locationInput = new LocationInput(newControl);
                // addressParameterName, includeMapImage, latitudeParameterName and
                // longitudeParameterName are all required; includeMapImage is on only for "1".
                locationInput.setAddressParameterName(control.get("addressParameterName").getAsString());
                locationInput.setIncludeMapImage("1".equals(control.get("includeMapImage").getAsString()));
                locationInput.setLatitudeParameterName(control.get("latitudeParameterName").getAsString());
                locationInput.setLongitudeParameterName(control.get("longitudeParameterName").getAsString());

                final JsonElement mapImageParameterName = control.get("mapImageParameterName");

                if (nameJsonElement != null) {
                    locationInput.setName(nameJsonElement.getAsString());
                }

                if (mapImageParameterName != null) {
                    locationInput.setMapImageParameterName(mapImageParameterName.getAsString());
                }

                if (locationFieldId != null) {
                    locationInput.setLocationFieldId(FieldId.parseFromJson(locationFieldId));
                }
                if (addressFieldId != null) {
                    locationInput.setAddressFieldId(FieldId.parseFromJson(addressFieldId));
                }

                final JsonElement mapImageFieldId = control.get("mapImageFieldId");
                if(mapImageFieldId != null){
                    locationInput.setMapImageFieldId(FieldId.parseFromJson(mapImageFieldId));
                }

                // default is stored twice: as a flag that is true only for exactly
                // "<user.location>", and as the raw string. The comparison is case-sensitive, so
                // "<User.Location>" leaves the flag false.
                if (control.get("default") != null) {
                    final boolean hasDefaultLocationPattern = "<user.location>".equals(control.get("default").getAsString());
                    locationInput.setDefaultValue(hasDefaultLocationPattern);
                    locationInput.setDefaultValue(control.get("default").getAsString());

                }
                ImageScaleType imageScaleType = ImageScaleType.parseFromJson(control);
                locationInput.setImageScaleType(imageScaleType);
                button = locationInput;
            } else if (type.equals("BarCodeInput") || type.equals("QRCodeInput")) {
                // Bar code and QR code inputs share CodeInput; only the QR type sets the QR flag.
                // imageParameterName is required for both.
                CodeInput codeInput = new CodeInput(newControl);
                button = codeInput;
                if (type.equals("QRCodeInput")) {
                    codeInput.setQRCode(true);
                }
                codeInput.setParameterImageName(imageParameterName.getAsString());
                if (codeDataFieldId != null) {
                    codeInput.setCodeDataFieldId(FieldId.parseFromJson(codeDataFieldId));
                }
                if (codeImageFieldId != null) {
                    codeInput.setCodeImageFieldId(FieldId.parseFromJson(codeImageFieldId));
                }
                if (nameJsonElement != null) {
                    codeInput.setName(nameJsonElement.getAsString());
                }
                // camera "front" selects the front camera; any other value, e.g. "back", selects
                // the rear one, and an absent key leaves the default.
                if (camera != null) {
                    codeInput.setUseFrontCamera("front".equals(camera.getAsString()));
                }
                ImageScaleType imageScaleType = ImageScaleType.parseFromJson(control);
                codeInput.setImageScaleType(imageScaleType);
            } else if (type.equals("CustomButton")) {
                CustomButton customButton = new CustomButton(newControl);
                button = customButton;
                // initNavigationBarTitle is required for a custom button. PagesParser.parse
                // receives the custom button, so the pages it parses are attached to it.
                customButton.setTitle(initNavigationBarTitle.getAsString());
                PagesParser.parse(button, control, gson, config);
                if (control.has("availableForSubscribersOnly")) {
                    customButton.setAvailableForSubscribersOnly(control.get("availableForSubscribersOnly").getAsInt() == 1);
                }
            } else if (type.equals("MultipleChoiceList")) {
                MultipleChoiceList choiceList = new MultipleChoiceList(newControl, control, config);
                button = choiceList;
                if (nameJsonElement != null) {
                    choiceList.setName(nameJsonElement.getAsString());
                }
                if (fieldId != null) {
                    choiceList.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (placeHolder != null) {
                    choiceList.setPlaceHolder(placeHolder.getAsString());
                }
            } else if (type.equals("NearbyNoCategoriesButton")) {
                NearbyNoCategoriesButton newButton = new NearbyNoCategoriesButton(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                newButton.setControlType(ControlType.FULL_SCREEN);
                // dataSource and initNavigationBarTitle are required. The fallback image applies
                // only when the imageUrl key is absent; a blank imageUrl is stored as given.
                newButton.setDataSource(control.get("dataSource").getAsString());
                final JsonElement searchText = control.get("searchText");
                if (searchText != null) {
                    newButton.setSearchText(searchText.getAsString());
                }
                newButton.setTitle(initNavigationBarTitle.getAsString());
                newControl.setTitle(initNavigationBarTitle.getAsString());
                if (imageUrl != null) {
                    newButton.setImageUrl(imageUrl.getAsString());
                } else {
                    newButton.setImageUrl("http://storage.example/temp/app.png");
                }
                if (titleJsonElement != null) {
                    newButton.setLabel(titleJsonElement.getAsString());
                }
                // The item control is looked up from config at parse time rather than created
                // here, so what the button links to depends on what config holds under
                // "nearby-item" at this moment.
                newButton.setControl(config.getControlById("nearby-item"));
                config.addControlToControlMap(newButton);
                JsonElement forceResultMatch = control.get("forceResultMatch");
                if (forceResultMatch != null) {
                    // forceResultMatch is passed here to setExcludeFromSearch, while the search
                    // button below passes the same key to setForceResultMatch.
                    newButton.setExcludeFromSearch(forceResultMatch.getAsString());
                }
                newControl.setControl(newButton);
                button = newControl;
            } else if (type.equals("NearbyButton")) {
                NearbyButton newButton = new NearbyButton(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                newButton.setControlType(ControlType.FULL_SCREEN);
                newButton.setDataSource(control.get("dataSource").getAsString());
                newButton.setTitle(initNavigationBarTitle.getAsString());
                newControl.setTitle(initNavigationBarTitle.getAsString());
                if (tabType != null) {
                    newButton.setTabType(tabType.getAsString());
                }
                if (tabId != null) {
                    newButton.setTabId(tabId.getAsString());
                }
                if (imageUrl != null) {
                    newButton.setImageUrl(imageUrl.getAsString());
                } else {
                    newButton.setImageUrl("http://storage.example/temp/app.png");
                }
                if (titleJsonElement != null) {
                    newButton.setLabel(titleJsonElement.getAsString());
                }
                // Same lookup rule as the branch above, with the list control registered under
                // "nearby-bisiness-list".
                newButton.setControl(config.getControlById("nearby-bisiness-list"));
                config.addControlToControlMap(newButton);
                newControl.setControl(newButton);
                button = newControl;
            } else if (type.equals("SearchButton")) {
                SearchButton newButton = new SearchButton(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                newButton.setControlType(ControlType.FULL_SCREEN);
                JsonElement findDestinationText = control.get("findDestinationText");
                if (findDestinationText != null) {
                    newButton.setFindDestinationText(findDestinationText.getAsString());
                }
                JsonElement forceResultMatch = control.get("forceResultMatch");
                if (forceResultMatch != null) {
                    newButton.setForceResultMatch(forceResultMatch.getAsString());
                }
                JsonElement searchRestrictionText = control.get("searchRestrictionText");
                if (searchRestrictionText != null) {
                    newButton.setSearchRestrictionText(searchRestrictionText.getAsString());
                }
                // searchType is required; the detail control is chosen from it below.
                newButton.setSearchType(control.get("searchType").getAsString());
                JsonElement showOnlineSwitch = control.get("showOnlineSwitch");
                if (showOnlineSwitch != null) {
                    newButton.setShowOnlineSwitch(showOnlineSwitch.getAsString());
                }
                JsonElement showSearchBar = control.get("showSearchBar");
                if (showSearchBar != null) {
                    newButton.setShowSearchBar(showSearchBar.getAsString());
                }
                JsonElement websiteUrl = control.get("websiteUrl");
                if (websiteUrl != null) {
                    newButton.setWebsiteUrl(websiteUrl.getAsString());
                }
                // Only the exact value "business" links the nearby item control; any other search
                // type links "web-item". Both are looked up, not created.
                if ("business".equals(newButton.getSearchType())) {
                    newButton.setControl(config.getControlById("nearby-item"));
                } else {
                    newButton.setControl(config.getControlById("web-item"));
                }
                config.addControlToControlMap(newButton);
                newControl.setControl(newButton);
                button = newControl;
            } else if (type.equals("AdvancedListButton") || type.equals("AdvancedGalleryButton")
                    || type.equals("AdvancedMapButton") || type.equals("FormReportListButton") || type.equals("TableSelectionInput") || type.equals("ShoppingCartControl") || type.equals("CalendarButton")) {
                // Seven list, gallery, map, report, selection, cart and calendar types are
                // delegated, and the delegate decides whether the base button or another control
                // is returned.
                button = AdvancedControlParser.parse(type, control, newControl, gson, config);
            } else if (type.equals("QRScannerButton")) {
                QRScannerButton newButton = new QRScannerButton(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                newButton.setControlType(ControlType.FULL_SCREEN);
                // loadQRCodeList, showScanButton and notShowActions are all required, and each is
                // on only for "1".
                newButton.setLoadQRCodeList("1".equals(control.get("loadQRCodeList").getAsString()));
                newButton.setShowScanButton("1".equals(control.get("showScanButton").getAsString()));
                newButton.setNotShowActions("1".equals(control.get("notShowActions").getAsString()));
                newButton.setControl(config.getControlById("scanner-detail"));
                if (camera != null) {
                    newButton.setUseFrontCamera("front".equals(camera.getAsString()));
                }
                config.addControlToControlMap(newButton);
                newControl.setControl(newButton);
                button = newControl;
            } else if (type.equals("QRCodeButton")) {
                QRCodeButton qrCodeButton = new QRCodeButton(newControl);
                button = qrCodeButton;
                // Both QR code keys are required. This button is not wrapped: it links the scanner
                // detail control itself and is returned directly.
                qrCodeButton.setQrCodeContent(control.get("qrCodeContent").getAsString());
                qrCodeButton.setQrCodeImageUrl(control.get("qrCodeImageUrl").getAsString());
                qrCodeButton.setControl(config.getControlById("scanner-detail"));
            } else if (type.equals("DrawingButton")) {
                // Wrapper pattern with no settings of its own: the drawing screen gets the
                // configured id and the base button opens it.
                DrawingButton newButton = new DrawingButton(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                newButton.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(newButton);
                newControl.setControl(newButton);
                button = newControl;
            } else if (type.equals("DrawingInput")) {
                DrawingInput drawingInput = new DrawingInput(newControl);
                button = drawingInput;
                // name is required for a drawing input, while the field id and default are
                // optional.
                drawingInput.setName(nameJsonElement.getAsString());
                if (imageFieldId != null) {
                    drawingInput.setFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (control.has("default"))
                    drawingInput.setDefaultValue(control.get("default").getAsString());
                ImageScaleType imageScaleType = ImageScaleType.parseFromJson(control);
                drawingInput.setImageScaleType(imageScaleType);
            } else if (type.equals("CalculatorButton")) {
                UniversalFormControl formControl = new UniversalFormControl(newControl);

                button = formControl;
                formControl.setCalculator(true);
                // formView is required and must be a JSON object. Its controls are parsed with the
                // same config and placed in a single page, and the form's own
                // initNavigationBarTitle, when present, replaces the title taken from the base
                // button.
                JsonObject form = formView.getAsJsonObject();

                if (form.has("initNavigationBarTitle")) {
                    formControl.setTitle(form.get("initNavigationBarTitle").getAsString());
                }
                List<Control> controls = PagesParser.parseControls(form, gson, config);
                ArrayList<SnappiiPage> snappiiPages = new ArrayList<>();
                SnappiiPage snappiiPage = new SnappiiPage();
                snappiiPage.setControls(controls);
                snappiiPages.add(snappiiPage);
                formControl.setPages(snappiiPages);
            } else if (type.equals("TableInput")) {
                TableInput tableInput = new TableInput(newControl);
                button = tableInput;
                tableInput.parseFromJson(control, config, gson);
                // The type is set after parseFromJson, so the table is always a FRAME whatever
                // that call set. name is required.
                tableInput.setControlType(ControlType.FRAME);
                tableInput.setName(nameJsonElement.getAsString());
            } else if (type.equals("ClearButton")) {
                // "ClearButton" builds a ResetButton and "Clear" builds a ClearButton.
                ResetButton resetButton = new ResetButton(newControl);
                button = resetButton;
            } else if (type.equals("Clear")) {
                ClearButton clearButton = new ClearButton(newControl);
                button = clearButton;
            } else if (type.equals("TrackingButton")) {
                TrackingButton trackingButton = new TrackingButton(newControl);
                button = trackingButton;
                trackingButton.fromJson(control, config);
                // A non-numeric dataSourceId throws here, unlike the label branch, which logs it
                // and continues.
                if (dataSourceId != null) {
                    int dsId = dataSourceId.getAsInt();
                    trackingButton.setDatasourceId(dsId);
                }
            } else if (type.equals("StopTrackingButton")) {
                StopTrackingButton stopTrackingButton = new StopTrackingButton(newControl);
                button = stopTrackingButton;
                stopTrackingButton.fromJson(control, config);
                if (dataSourceId != null) {
                    int dsId = dataSourceId.getAsInt();
                    stopTrackingButton.setDatasourceId(dsId);
                }
            } else if (type.equals("CommunityButton")) {
                // A community tab ("CommunityTab") wraps the full-screen community control, which
                // takes over the id from the config as the video button does.
                CommunityControl community = new CommunityControl();
                community.setControlId(newControl.getControlId());
                newControl.setControlId(Utils.guid());
                community.setControlType(ControlType.FULL_SCREEN);
                // The title is copied from the base button, so it is initNavigationBarTitle when
                // given, else title.
                community.setTitle(newControl.getTitle());
                config.addControlToControlMap(community);
                newControl.setControl(community);
                button = newControl;
            } else if (type.equals("ForgotPasswordButton")) {
                button = new ForgotPasswordButton(newControl);
            } else if (type.equals("BooleanInput")) {
                BooleanInput booleanInput = new BooleanInput(newControl, control);
                button = booleanInput;
                if (fieldId != null) {
                    booleanInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (nameJsonElement != null) {
                    booleanInput.setName(nameJsonElement.getAsString());
                }
            } else if (type.equals("LogoutButton")) {
                LogoutButton logoutButton = new LogoutButton(newControl);
                button = logoutButton;
                if (mode != null) {
                    logoutButton.setMode(mode.getAsString());
                }
                if (control.has("needConfirmation")) {
                    // needConfirmation is optional and true only for 1.
                    logoutButton.setNeedConfirmation(control.get("needConfirmation").getAsInt() == 1);
                }
                if (operationName != null) {
                    logoutButton.setOperationName(operationName.getAsString());
                }
                if (consumerId != null) {
                    logoutButton.setConsumerId(consumerId.getAsInt());
                }
            } else if (type.equals("RemoveAccountButton")) {
                button = new RemoveAccountButton(newControl);
            } else if (type.equals("SubmitButton")) {
                SubmitButton submitButton = new SubmitButton(newControl);
                button = submitButton;
                // Without a mode the submit button uses "General".
                if (mode != null) {
                    submitButton.setSubmitMode(mode.getAsString());
                } else {
                    submitButton.setSubmitMode("General");
                }
                final JsonElement ignoreValidation = control.get("ignoreValidation");
                if (ignoreValidation != null) {
                    // ignoreValidation and showMessages are optional and true only for 1; a
                    // missing key leaves the submit button's own default.
                    submitButton.setIgnoreValidation(ignoreValidation.getAsInt() == 1);
                }
                if (showMessages != null) {
                    submitButton.setShowMessages(showMessages.getAsInt() == 1);
                }
                final JsonElement command = control.get("command");
                if (command != null) {
                    submitButton.setCustomCommand(command.getAsString());
                }
            } else if (type.equals("PDFViewer")) {
                // type "view" gives a PDF viewer returned directly as a full-screen control; any
                // other type gives a button. The second icon goes to setIcon2 on the viewer and to
                // setImageUrl2 on the button.
                if (typeElement != null && "view".equals(typeElement.getAsString())) {
                    PDFViewerControl pdfButton = new PDFViewerControl(newControl);
                    button = pdfButton;
                    pdfButton.setControlType(ControlType.FULL_SCREEN);
                    if (url != null) {
                        pdfButton.setUrl(url.getAsString());
                    }
                    if (fieldId != null) {
                        pdfButton.setFieldId(FieldId.parseFromJson(fieldId));
                    }
                    final JsonElement icon2 = control.get("icon2");
                    if (icon2 != null) {
                        pdfButton.setIcon2(icon2.getAsString());
                    }
                } else {
                    PDFButton pdfButton = new PDFButton(newControl);
                    button = pdfButton;
                    final JsonElement icon2 = control.get("icon2");
                    if (icon2 != null) {
                        pdfButton.setImageUrl2(icon2.getAsString());
                    }

                    if (url != null) {
                        pdfButton.setUrl(url.getAsString());
                    }
                    if (fieldId != null) {
                        pdfButton.setFieldId(FieldId.parseFromJson(fieldId));
                    }
                }
            } else if (type.equals("UniversalFormButton") || type.equals("FormButton") || "SignupFormButton".equals(type) || "LoginFormButton".equals(type) || "PDFormButton".equals(type) || "PaymentFormButton".equals(type)) {
                UniversalFormControl formControl;
                // FormParser chooses the form class from the type name. A default signup form
                // records its id in config, and a default login form records its id only if the
                // form is not also a signup form, because that check comes second.
                formControl = FormParser.parse(type, control, newControl, gson, config);
                button = formControl;
                if (formControl instanceof SignUpControl && ((SignUpControl) formControl).isDefaultForm()) {
                    config.setDefaultSignUpFormId(formControl.getControlId());
                } else if (formControl instanceof LoginControl && ((LoginControl) formControl).isDefaultForm()) {
                    config.setDefaultLoginFormId(formControl.getControlId());
                }

                // Only an invisible-mode universal form with useAutoSubmission set to 1 is
                // considered, and the null check means the first such form parsed keeps the
                // auto-update slot.
                if("UniversalFormButton".equals(type)){
                    if(formControl.isUseInvisibleFormMode()){
                        if(control.has("useAutoSubmission") && control.get("useAutoSubmission").getAsInt() == 1){
                            if(config.getAutoUpdateFormId() == null){
                                config.setAutoUpdateFormId(formControl.getControlId());
                            }
                        }
                    }
                }


                // A PDF form shown as a button is wrapped: the base button links the form, takes a
                // fresh guid and is returned, while the form is registered under its own id,
                // forced full-screen and stripped of its formulas, so the enable and show rules
                // apply only through the base button. Every other frame type is just forced to
                // full-screen and the form itself is returned.
                if (button instanceof PdfFormControl) {
                    switch (formControl.getFrameType()) {
                        case BUTTON_VIEW:
                            newControl.setControl(formControl);
                            newControl.setControlId(Utils.guid());
                            config.addControlToControlMap(formControl);
                            formControl.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            formControl.setControlType(ControlType.FULL_SCREEN);
                            formControl.setEnablingFormula(null);
                            formControl.setViewingFormula(null);
                            button = newControl;
                            break;
                        default:
                            formControl.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            formControl.setControlType(ControlType.FULL_SCREEN);
                            break;
                    }
                }
            } else if (type.equals("ShareButton")) {
                ShareButton shareButton = new ShareButton(newControl);
                button = shareButton;
                // emailAddress, subject, message and shareOptions are all required. shareOptions
                // that are not an array are ignored, and empty entries are skipped:
                // ["email","","sms"] adds "email" and "sms".
                shareButton.setEmailAddress(emailAddress.getAsString());
                shareButton.setSubject(subject.getAsString());
                shareButton.setMessage(control.get("message").getAsString());
                JsonElement shareOptions = control.get("shareOptions");
                if (shareOptions.isJsonArray()) {
                    JsonArray array = shareOptions.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        final String str = array.get(i).getAsString();
                        if (str.length() > 0) {
                            shareButton.getShareOptions().add(str);
                        }
                    }
                }
                JsonElement isAttachScreenshot = control.get("isAttachScreenshot");
                // Both share flags are optional and true only for 1.
                shareButton.setAttachScreenshot(isAttachScreenshot != null && isAttachScreenshot.getAsInt() == 1);

                JsonElement sharePredefinedOnly = control.get("sharePredefinedOnly");
                shareButton.setSharePredefinedOnly(sharePredefinedOnly != null && sharePredefinedOnly.getAsInt() == 1);
            } else if (type.equals("SelectContactButton")) {
                final SelectContactButton selectContactButton = new SelectContactButton(newControl);
                button = selectContactButton;
                // formulaFields is optional but must be an array when present.
                if (control.get("formulaFields") != null) {
                    JsonArray array = control.get("formulaFields").getAsJsonArray();
                    selectContactButton.setFieldsFromJsonArray(array);
                }
            } else if (type.equals("SubscriptionButton")) {
                final SubscriptionButton subscriptionButton = new SubscriptionButton(newControl);
                button = subscriptionButton;
                final JsonElement googlePlayProductId = control.get("googlePlayProductId");
                if (googlePlayProductId != null) {
                    subscriptionButton.setProductId(googlePlayProductId.getAsString());
                }
            } else if (type.equals("CalculateButton")) {
                final CalculateButton calculateButton = new CalculateButton(newControl);
                button = calculateButton;
                if (control.has("calculateFields")) {
                    // Each entry must be a string id; ids are added in array order.
                    final JsonArray calculateFields = control.get("calculateFields").getAsJsonArray();
                    for (int i = 0; i < calculateFields.size(); i++) {
                        final String calculatedFieldId = calculateFields.get(i).getAsString();
                        calculateButton.getCalculatedFieldsId().add(calculatedFieldId);
                    }
                }
            } else if (type.equals("GetDirectionsButton")) {
                final GetDirectionsButton getDirectionsButton = new GetDirectionsButton(newControl);
                button = getDirectionsButton;
                if (locationFieldId != null) {
                    getDirectionsButton.setLocationFieldId(FieldId.parseFromJson(locationFieldId));
                }
            } else if (type.equals("NavigationButton")) {
                final NavigationButton navigationButton = new NavigationButton(newControl);
                button = navigationButton;
                // getAsJsonObject returns null when the key is absent, so a target is optional;
                // when present it must hold controlId. Every navigation button, with or without a
                // target, is added to the config's navigation button list.
                final JsonObject navigationPath = control.getAsJsonObject("navigationPath");
                if (navigationPath != null) {
                    navigationButton.setReferControlId(navigationPath.get("controlId").getAsString());
                }
                config.getNavigationButtons().add(navigationButton);
            } else if (type.equals("AddToFavoritesButton")) {
                final AddToFavoritesButton addToFavoritesButton = new AddToFavoritesButton(newControl, control, config);
                button = addToFavoritesButton;
            } else if (type.equals("SelectButton")) {
                button = new SelectButton(newControl, control);
            } else if (type.equals("DataUploadButton")) {
                // "DataUploadButton" builds a FileUploadInput.
                button = new FileUploadInput(newControl, control, config);
            } else if ("ChartButton".equals(type)) {
                ChartControl chartControl = new ChartControl(newControl, control, config);
                button = chartControl;

                // "fullScreenView" makes the chart itself full-screen, "framedView" makes it a
                // FRAME that can be bound to an image field, and any other value, including a
                // missing frameType, wraps it as a full-screen screen opened by the base button.
                if ("fullScreenView".equals(frameType)) {
                    chartControl.setControlType(ControlType.FULL_SCREEN);
                } else if ("framedView".equals(frameType)) {
                    chartControl.setControlType(ControlType.FRAME);
                    if (imageFieldId != null) {
                        chartControl.setFieldId(FieldId.parseFromJson(imageFieldId));
                    }
                } else {
                    chartControl.setControlType(ControlType.FULL_SCREEN);
                    chartControl.setEnablingFormula(null);
                    chartControl.setViewingFormula(null);
                    // The chart is registered before the base button takes a fresh guid, and its
                    // formulas are cleared so only the base button carries them.
                    config.addControlToControlMap(button);
                    newControl.setControlId(Utils.guid());
                    newControl.setControl(button);
                    button = newControl;
                }
            } else if ("ReminderButton".equals(type)) {
                ReminderButton reminderButton = new ReminderButton(newControl);
                button = reminderButton;
                // Always full-screen. Unless frameType is exactly "fullScreenView", the reminder
                // is registered, stripped of its formulas and opened through the base button,
                // which takes a fresh guid and is returned.
                reminderButton.setControlType(ControlType.FULL_SCREEN);

                if (!"fullScreenView".equals(frameType)) {
                    reminderButton.setEnablingFormula(null);
                    reminderButton.setViewingFormula(null);
                    config.addControlToControlMap(button);
                    newControl.setControlId(Utils.guid());
                    newControl.setControl(button);
                    button = newControl;
                }
            } else if ("RadioInput".equals(type)) {
                RadioInput radioInput = new RadioInput(newControl, control, config);
                button = radioInput;
                if (nameJsonElement != null) {
                    radioInput.setName(nameJsonElement.getAsString());
                }
            } else if ("RadioGroup".equals(type)) {
                RadioGroup radioGroup = new RadioGroup(newControl, control, config);
                button = radioGroup;
                if (fieldId != null) {
                    radioGroup.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (nameJsonElement != null) {
                    radioGroup.setName(nameJsonElement.getAsString());
                }
            } else if ("SectionBreak".equals(type)) {
                SectionBreaker sectionBreaker = new SectionBreaker(newControl);
                button = sectionBreaker;
                // The section breaker reads its own keys from the JSON after being built from the
                // base button.
                sectionBreaker.parseFromJson(control);

            } else if ("MultilineEntry".equals(type)) {
                MultilineEntryInput multilineEntryInput = new MultilineEntryInput(newControl);
                button = multilineEntryInput;
                multilineEntryInput.parseFromJson(control, config, gson);
                // Set after parseFromJson, so the entry list is always a FRAME.
                multilineEntryInput.setControlType(ControlType.FRAME);
                if (nameJsonElement != null) {
                    multilineEntryInput.setName(nameJsonElement.getAsString());
                }
            } else if ("AddToCartButton".equals(type)) {
                button = new AddToCartButton(newControl, control);
            } else if ("AdvancedLabel".equals(type)) {
                // Built by Gson from the JSON itself, so nothing set on the base button above
                // carries over unless Gson maps the same keys; only the formulas are copied
                // across, and a theme font is registered.
                AdvancedLabel advancedLabel = gson.fromJson(control, AdvancedLabel.class);
                button = advancedLabel;
                TextLabelTheme textLabelTheme = advancedLabel.getTextLabelTheme();
                if (textLabelTheme != null) {
                    config.addFont(textLabelTheme.getFontName());
                }
                advancedLabel.setEnablingFormula(enablingFormula);
                advancedLabel.setViewingFormula(viewingFormula);
            } else if ("MultiTab".equals(type)) {
                MultiTabControl multiTabControl = gson.fromJson(control, MultiTabControl.class);
                button = multiTabControl;
                // Always a FRAME. Tab pages are parsed with the extended page parser and the same
                // config, and the tab font is registered.
                multiTabControl.setControlType(ControlType.FRAME);
                List<SnappiiPage> pages = PagesParser.parseSnappiiPage(new SnappiiPageExtendedParser(), control, gson, config);
                multiTabControl.setPages(pages);
                multiTabControl.setEnablingFormula(enablingFormula);
                multiTabControl.setViewingFormula(viewingFormula);
                config.addFont(multiTabControl.getTabFontName());
            }else if("MultiplePhotoInput".equals(type)) {
                // Gson-built like the advanced label, so the formulas and the optional field id
                // are set explicitly.
                MultiplePhotoInput photoInput = gson.fromJson(control, MultiplePhotoInput.class);
                button = photoInput;
                photoInput.setEnablingFormula(enablingFormula);
                photoInput.setViewingFormula(viewingFormula);
                if(fieldId != null){
                    photoInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
            }

            // constraints may be an array or a single object. Example: [{...},{...}] gives two
            // constraints and {...} gives one, while any other value, such as a string, gives an
            // empty list that is still set on the control.
            if (control.has("constraints")) {
                JsonElement constraintsElement = control.get("constraints");
                List<Constraint> constraints = new ArrayList<>();
                if (constraintsElement instanceof JsonArray) {
                    for (JsonElement element : control.getAsJsonArray("constraints")) {
                        final Constraint constraint = gson.fromJson(element, Constraint.class);
                        constraints.add(constraint);
                    }
                } else if (constraintsElement instanceof JsonObject) {
                    final Constraint constraint = gson.fromJson(constraintsElement, Constraint.class);
                    constraints.add(constraint);
                }

                button.setConstraints(constraints);
            }

            // Every returned control is registered here, including a wrapping base button with its
            // fresh guid; the full-screen controls behind wrappers were registered in their
            // branches.
            config.addControlToControlMap(button);

            if (button instanceof FormInput) {
                FormInput input = (FormInput) button;
                // Shared form input settings are read after registration, and TextInput
                // validations are then appended to its existing list based on its data type.
                FormInput.parseFromJson(control, input);
                if (input instanceof TextInput) {
                    TextInput textInput = (TextInput) input;
                    DataType dataType = textInput.getDataType();
                    List<Validation> validations = textInput.getValidations();
                    // A null data type would make the switch throw a NullPointerException, which
                    // the catch wraps like any other parse failure.
                    switch (dataType) {
                        case TEXT:
                            // A max value of 0 means no limit; with 50, a text field accepts at
                            // most 50 characters.
                            if (textInput.getMaxValue() != 0) {
                                validations.add(ValidationsFactory.maxChars(textInput.getMaxValue()));
                            }
                            break;
                        case NUMBER:
                        case CURRENCY:
                            if (textInput.getMaxValue() != 0) {
                                // For numbers and currency the max value becomes a numeric upper
                                // bound: 100 allows values up to 100.
                                validations.add(ValidationsFactory.maxNumber(BigDecimal.valueOf(textInput.getMaxValue())));
                            }
                            break;
                        case EMAIL:
                            validations.add(ValidationsFactory.email());
                            break;
                        case WEB_SITE:
                            validations.add(ValidationsFactory.webAddress());
                            break;
                        case PHONE:
                            validations.add(ValidationsFactory.phone());
                            break;
                        case SSN:
                            validations.add(ValidationsFactory.ssn());
                            break;
                        case ZIP:
                            validations.add(ValidationsFactory.zip());
                            break;
                        case PASSWORD:
                            // The password rule is added only for signup fields, so a password on
                            // a login form gets no strength check here.
                            if (textInput.isSignupField()) {
                                validations.add(ValidationsFactory.password());
                            }
                            break;
                        case CUSTOM:
                            Instructions instructions = textInput.getInstructions();
                            // The custom regex comes from the input's instructions and is added
                            // only when not empty.
                            if (instructions != null && StringUtils.isNotEmpty(instructions.getValidationRegex())) {
                                validations.add(ValidationsFactory.customRegex(instructions.getValidationRegex()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Both flags apply to every control type, are set last, and are true only for 1; a
            // missing key gives false.
            button.setSharingEnabled((isSharingEnabled != null && isSharingEnabled.getAsInt() == 1));
            boolean autoMoveIfHidden = autoMoveOtherControlToFillSpace != null && autoMoveOtherControlToFillSpace.getAsInt() == 1;
            button.setAutoMoveIfHidden(autoMoveIfHidden);
            return button;
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Exception ex) {
            // Example: controlType "Label", title "Hello" and no name give "Invalid config. Cannot
            // parse controls. Error at Label  Hello", with two spaces before each added part; with
            // none of the three keys the message is just the prefix.
            String rawErrorPrefix = "Invalid config. Cannot parse controls. ";
            String errorAt = "";
            if (control != null && control.has("controlType")) {
                errorAt += control.get("controlType").getAsString();
            }
            if (control != null && control.has("title")) {
                errorAt += "  " + control.get("title").getAsString();
            }
            if (control != null && control.has("name")) {
                errorAt += "  " + control.get("name").getAsString();
            }
            rawErrorPrefix = StringUtils.isNotEmpty(errorAt) ? rawErrorPrefix + "Error at " + errorAt : rawErrorPrefix;
            // Logs the whole control JSON before throwing, and the original exception is attached
            // as the cause.
            Timber.e(control.toString());
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException(rawErrorPrefix);
            illegalArgumentException.initCause(ex);
            throw illegalArgumentException;
        }
    }

    private static SnappiiFrame getFrameFromObj(JsonObject frame) {
        // Each missing key stays 0. Example: {"width":100,"height":40} gives top 0, left 0, width
        // 100, height 40.
        double height = 0;
        double width = 0;
        double top = 0;
        double left = 0;
        if (frame.has("height")) {
            height = frame.get("height").getAsDouble();
        }
        if (frame.has("width")) {
            width = frame.get("width").getAsDouble();
        }
        if (frame.has("top")) {
            top = frame.get("top").getAsDouble();
        }
        if (frame.has("left")) {
            left = frame.get("left").getAsDouble();
        }

        // The constructor takes top, left, width, height, which is not the order the keys are read
        // above.
        return new SnappiiFrame(top, left, width, height);
    }

    /**
     * Returns null unless useFormulaForEnable is "1" (a numeric 1 reads the same).
     */
    public static Formula parseEnableDisableFormula(final JsonObject object) {
        Formula result = null;
        final JsonElement useFormulaEnableElement = object.get("useFormulaForEnable");
        if (useFormulaEnableElement != null && "1".equals(useFormulaEnableElement.getAsString())) {
            result = new Formula();
            final JsonElement formulaEnableType = object.get("formulaEnableType");
            // Inverted unless formulaEnableType is exactly "enable"; a missing type means not
            // inverted. Example: "disable" gives an inverted formula. The formula text stays unset
            // when enableFormula is absent.
            result.setInverted(formulaEnableType != null ? !"enable".equals(formulaEnableType.getAsString()) : false);
            final JsonElement enableFormulaElement = object.get("enableFormula");
            if (enableFormulaElement != null) {
                result.setFormula(enableFormulaElement.getAsString());
            }
        }
        return result;
    }

    /**
     * Same shape as the enable formula, read from the keys that end in "New".
     */
    public static Formula parseShowHideFormula(final JsonObject object) {
        Formula result = null;
        final JsonElement useFormulaViewingElement = object.get("useFormulaForViewingNew");
        if (useFormulaViewingElement != null && "1".equals(useFormulaViewingElement.getAsString())) {
            result = new Formula();
            final JsonElement formulaViewingType = object.get("formulaTypeNew");
            // Inverted unless formulaTypeNew is exactly "show", so "hide" inverts it and a missing
            // type does not.
            result.setInverted(formulaViewingType != null ? !"show".equals(formulaViewingType.getAsString()) : false);
            final JsonElement viewingFormulaElement = object.get("viewingFormulaNew");
            if (viewingFormulaElement != null) {
                result.setFormula(viewingFormulaElement.getAsString());
            }
        }
        return result;
    }

    // Keeps only the two lowest bits of the configured image source flags.
    private static int parseAllowedImageSources(final JsonObject jsonObject) {
        // allowedImageSource is required here; the caller checks has() first.
        final int allowedImageSources = jsonObject.get("allowedImageSource").getAsInt();
        int newAllowedImageSources = 0;
        // Example: 7 gives 3, 2 gives 2, and 4 gives 0, which leaves no source allowed.
        if ((allowedImageSources & 0x1) > 0) {
            newAllowedImageSources = newAllowedImageSources | 0x1;
        }
        if ((allowedImageSources & 0x2) > 0) {
            newAllowedImageSources = newAllowedImageSources | 0x2;
        }
        return newAllowedImageSources;
    }

}
