/*
 * Runs OAuth authorization for web-service data sources. It finds which data source of a control
 * needs OAuth, asks the server about the current user and device, and otherwise requests an
 * authentication URL and shows it in a full-screen WebView dialog. The dialog watches finished
 * page loads for the configured success or failure callback segment, logs in the user from the
 * start response on success, and reports through an AsyncHandler. There is a callback entry point
 * with a progress dialog and a reactive one that wraps the same dialog in a Maybe, where a user
 * cancel becomes an empty completion.
 */
package com.solrafen.snappii.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.commands.StartOAuthCommand;
import com.solrafen.snappii.network.commands.VerifyOAuthCommand;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.network.responses.StartOAuthResponse;
import com.solrafen.snappii.network.responses.VerifyOAuthResponse;
import com.solrafen.snappii.ui.view.FullScreenProgressDialog;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class OAuthHelper {
    /**
     * Signals that the user dismissed the OAuth dialog; the reactive flow treats it as an empty
     * result rather than an error.
     */
    private static class ClosedOAuthDialogException extends RuntimeException {
        private static final long serialVersionUID = 1012078967122873839L;

        ClosedOAuthDialogException(String message) {
            super(message);
        }
    }
    /**
     * For a form, returns the data source of the first data-source action whose source needs
     * OAuth. For an advanced control, returns its own data source if that source needs OAuth. Any
     * other control, or no match, gives null.
     */
    public static Integer getOAuthDatasourceId(Control control) {
        Integer result = null;
        if(control instanceof UniversalForm) {
            UniversalForm form = (UniversalForm) control;
            for (FormAction action : form.getActions()) {
                if(action.isDataSourceAction()) {
                    Integer datasourceId = action.getDataSourceId();
                    if(needRegistrationOAuth(datasourceId)) {
                        result = datasourceId;
                        break;
                    }
                }
            }
        } else if(control instanceof AdvancedControl) {
            AdvancedControl advancedControl = (AdvancedControl) control;
            Integer datasourceId = advancedControl.getDataSourceId();
            if(needRegistrationOAuth(datasourceId)) {
                result = datasourceId;
            }
        }
        return result;
    }

    /**
     * Needs OAuth only when the data source exists in the config, is a web service, and its OAuth
     * mode is anything other than "none".
     */
    private static boolean needRegistrationOAuth(int datasourceId) {
        DataSource ds = SnappiiApplication.getConfig().getDataSourceById(datasourceId);
        return ds != null && DataSource.Type.WEB_SERVICE.equals(ds.getType()) && !"none".equals(ds.getWebSettings().getoAuthMode());
    }

    /**
     * Callback version: the context is cast to Activity to host the progress dialog, so it must be
     * an activity. The handler receives either the dialog's outcome or the request error.
     */
    public static void startOAuth(Integer dataSourceId, Integer consumerId, Context context, AsyncHandler<String> handler) {
        String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();
        int userId = SnappiiApplication.getInstance().getUserInfo().getID();
        StartOAuthCommand startOAuthCommand = new StartOAuthCommand.Builder(processorUrl)
                .setDataSourceId(dataSourceId)
                .setConsumerId(consumerId)
                .setDeviceId(Utils.getDeviceId())
                .setUserId(userId)
                .build();
        FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show(((Activity) context));
        SnappiiApiClient.getInstance()
                .execute(startOAuthCommand)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<StartOAuthResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(StartOAuthResponse startOAuthResponse) {
                        progressDialog.dismiss();
                        // A response with no data or an empty authentication URL is reported as a
                        // localized unknown error, and no dialog opens.
                        if(startOAuthResponse.getData() == null || StringUtils.isEmpty(startOAuthResponse.getData().getAuthenticationUrl())) {
                            handler.onError(new RuntimeException(Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error")));
                        } else {
                            showOAuthDialog(startOAuthResponse, context, handler);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is dismissed on both paths before the handler is
                        // called.
                        progressDialog.dismiss();
                        handler.onError((Exception) e);
                    }
                });
    }

    /**
     * Emits the data source id once authorized, either already or through the dialog; completes
     * empty when the user closes the dialog.
     */
    public static Maybe<Integer> startOAuth(Integer dataSourceId, Context context) {
        // The context is held weakly so that the pending Maybe does not keep an activity alive.
        WeakReference<Context> contextRef = new WeakReference<>(context);
        // No scheduler is set here, so the status check, which blocks on a network call, runs on
        // whichever thread subscribes.
        return Single.<Boolean>create(emitter -> {
            try {
                boolean oAuth = checkOAuthStatus(dataSourceId);
                emitter.onSuccess(oAuth);
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).flatMapMaybe(needShowOAuthDialog -> {
            // A true status from checkOAuthStatus leads to the dialog. A false one, which includes
            // data sources that need no OAuth, emits the id at once.
            if (needShowOAuthDialog) {
                return showOAuthDialog(contextRef, dataSourceId);
            } else {
                return Maybe.just(dataSourceId);
            }
        });
    }

    /**
     * Reactive version: requests the authentication URL on the IO scheduler and fails with a
     * localized error when none comes back. It then opens the dialog on the main thread and emits
     * the data source id on success, completes empty on cancel, and errors on any other failure.
     */
    public static Maybe<Integer> showOAuthDialog(WeakReference<Context> contextRef, Integer datasourceId) {
        String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();
        int userId = SnappiiApplication.getInstance().getUserInfo().getID();
        StartOAuthCommand startOAuthCommand = new StartOAuthCommand.Builder(processorUrl)
                .setDataSourceId(datasourceId)
                .setDeviceId(Utils.getDeviceId())
                .setUserId(userId)
                .build();
        return SnappiiApiClient.getInstance()
                .execute(startOAuthCommand).subscribeOn(Schedulers.io())
                .flatMap(startOAuthResponse -> {
                    StartOAuthResponse.ResponseWrapper responseWrapper = startOAuthResponse.getData();
                    if (responseWrapper == null || StringUtils.isEmpty(responseWrapper.getAuthenticationUrl())) {
                        // Throwing inside flatMap makes the Single fail with this exception, so
                        // the dialog step is never reached.
                        throw new RuntimeException(Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error"));
                    } else {
                        return Single.just(startOAuthResponse);
                    }
                })
                .flatMapMaybe(resp -> {
                    return Maybe
                            .<Integer>create(emitter -> {
                                showOAuthDialog(resp, contextRef.get(), new AsyncHandler<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        emitter.onSuccess(datasourceId);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // Cancelling the dialog counts as a normal completion without
                                        // an id so callers can tell it from a failure.
                                        if (e instanceof ClosedOAuthDialogException) {
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(e);
                                        }
                                    }
                                });
                                return;
                            })
                            .subscribeOn(AndroidSchedulers.mainThread());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Blocking call. It returns false without any network request when the data source needs no
     * OAuth. Otherwise it returns true only when the verify response's data is Boolean.TRUE, so
     * null data counts as false. Failures of the synchronous call propagate as
     * SnappiiClientException.
     */
    public static boolean checkOAuthStatus(Integer dataSourceId) throws SnappiiClientException {
        boolean flag = false;
        if (OAuthHelper.needRegistrationOAuth(dataSourceId)) {
            String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();
            VerifyOAuthCommand verifyOAuthCommand = new VerifyOAuthCommand.Builder(processorUrl)
                    .setDataSourceId(dataSourceId)
                    .setDeviceId(Utils.getDeviceId())
                    .setUserId(SnappiiApplication.getInstance().getUserInfo().getID())
                    .build();
            VerifyOAuthResponse verifyOAuthResponse = SnappiiApiClient.getInstance().executeSync(verifyOAuthCommand);
            flag = Boolean.TRUE.equals(verifyOAuthResponse.getData());
        }
        return flag;
    }


    /**
     * Builds and shows the authorization dialog. The handler gets one result from the success
     * page, the failure page, an unparsable URL or a user cancel; other pages leave the dialog
     * open.
     */
    private static void showOAuthDialog(StartOAuthResponse startOAuthResponse, Context context, AsyncHandler<String> handler) {
        final Dialog oAuthDialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        oAuthDialog.setCancelable(true);
        oAuthDialog.setContentView(R.layout.oauth_dialog);
        oAuthDialog.setTitle(Utils.getLocalString("oAuthTitle", "Authentication Needed"));
        final WebView webView = oAuthDialog.findViewById(R.id.oauth_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setSaveFormData(false);                            // don't save data
        settings.setSavePassword(false);                            // don't save password
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // don't use cache
        // Cookies are cleared before the page loads, so the authorization starts without cookies
        // left from earlier WebView sessions.
        removeCookies();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String segment = "";
                try {
                    URL parsedUrl = new URL(url);
                    String path = parsedUrl.getPath();
                    segment = path.substring(path.lastIndexOf('/') + 1);
                } catch (MalformedURLException malformedUrlException) {
                    // A URL that cannot be parsed ends the flow with an error and closes the
                    // dialog.
                    oAuthDialog.dismiss();
                    handler.onError(malformedUrlException);
                    return;
                }
                String successUrl = view.getContext().getString(R.string.oauthCallbackSuccessUrl);
                String failureUrl = view.getContext().getString(R.string.oauthCallbackFailureUrl);
                // Only the two callback segments from the string resources end the flow;
                // intermediate pages on the way there are ignored.
                if(successUrl.equals(segment)) {
                    oAuthDialog.dismiss();
                    // The start response may carry user details; when they convert to login info,
                    // that user is logged in before success is reported.
                    UserLoginInfo userInfo = UserLoginInfo.from(startOAuthResponse.getData().getUser());
                    if(userInfo != null) {
                        LoginUtils.loginUser(userInfo);
                    }
                    handler.onSuccess(url);
                } else if(failureUrl.equals(segment)) {
                    oAuthDialog.dismiss();
                    handler.onError(new RuntimeException(Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error")));
                }
            }
        });
        oAuthDialog.setCancelable(true);
        // A back press or other cancel reports a ClosedOAuthDialogException instead of a plain
        // error.
        oAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // Cancelling reports the closed dialog exception, which the reactive caller turns
                // into an empty result.
                handler.onError(new ClosedOAuthDialogException(Utils.getLocalString("OAuthVerificationErrorMsg", "Verification of credentials failed")));
            }
        });
        // The URL is loaded only once the dialog is on screen, so page callbacks always have a
        // live dialog to dismiss.
        oAuthDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                webView.loadUrl(startOAuthResponse.getData().getAuthenticationUrl());
            }
        });
        oAuthDialog.show();
    }

    /**
     * Clears WebView cookies only when some exist. Older platforms use the deprecated synchronous
     * call, and newer ones use the asynchronous call without a completion callback.
     */
    @SuppressWarnings("deprecation")
    private static void removeCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager.hasCookies()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookie();
            }
            else {
                cookieManager.removeAllCookies(null);
            }
        }
    }

}
