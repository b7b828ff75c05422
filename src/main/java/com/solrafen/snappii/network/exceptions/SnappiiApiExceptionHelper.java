/*
 * Turns API error bodies into SnappiiApiException objects and maps their error codes to text shown
 * to users. fromResponse parses the JSON into the private container classes below and picks the
 * exception type. getLocalizedMessageError and the two is...Exception checks then work from the
 * exception's SnappiiApiErrorCode.
 */
package com.solrafen.snappii.network.exceptions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.json.adapters.primitives.BooleanAdapter;
import com.solrafen.snappii.utils.Utils;

public class SnappiiApiExceptionHelper {

    /**
     * Expects an object whose error member holds code, message and an optional internalErrorInfo
     * with its own code.
     */
    public static SnappiiApiException fromResponse(String responseString, int statusCode) {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(boolean.class, new BooleanAdapter())
                .create();

        ApiErrorContainer errorContainer = gson.fromJson(responseString, ApiErrorContainer.class);
        ApiError error = errorContainer.error;
        int apiCode = error.code;
        String message = error.message;
        InternalErrorInfo internalErrorInfo = error.internalErrorInfo;

        SnappiiApiException result = null;
        // Example: API code DATA_SOURCE_ERROR with internal code -2 yields
        // AuthenticationTokenExpiredException carrying -2. Any other internal code, or no internal
        // info, falls through to a plain SnappiiApiException with the API code.
        if (apiCode == SnappiiApiErrorCode.DATA_SOURCE_ERROR.apiCode && internalErrorInfo != null) {
            int internalCode = internalErrorInfo.code;
            if (internalCode == -2) { // CASE: token expired
                result = new AuthenticationTokenExpiredException(message, statusCode, internalCode);
            }
        }
        
        if (result == null) {
            result = new SnappiiApiException(message, statusCode, apiCode);
        }

        return result;
    }

    public static String getLocalizedMessageError(SnappiiApiException snappiiApiException) {
        String message = snappiiApiException.getMessage();
        String userType = SnappiiApplication.getInstance().getUserInfo().getUserType();
        final int ANONYMOUS_USER = 0;
        final int REGISTERED_USER = 1;
        // Only a user type exactly equal to "anonymous" counts as anonymous; any other value, null
        // included, is treated as registered.
        int user = "anonymous".equals(userType) ? ANONYMOUS_USER : REGISTERED_USER;

        // Codes not listed keep the server's message. Listed ones replace it with
        // Utils.getLocalString for a per-code key, given the server message.
        switch (snappiiApiException.getSnappiiApiErrorCode()) {
            case USER_ID_DISABLED:
                message = Utils.getLocalString("CommandExceptionCode21", message);
                break;
            case APP_IS_DISABLED:
                message = Utils.getLocalString("CommandExceptionCode22", message);
                break;

            case PDF_PASSWORD_PROTECTED:
                message = Utils.getLocalString("CommandExceptionCode31", message);
                break;

            case FORM_IS_NOT_FOUND:
                message = Utils.getLocalString("CommandExceptionCode36", message);
                break;
            case TRIAL_IS_EXPIRED:
                message = Utils.getLocalString("CommandExceptionCode40", message);
                // Anonymous users get the app's subscription string resource instead of the
                // localized trial text.
                if (user == ANONYMOUS_USER) {
                    message = SnappiiApplication.getContext().getString(R.string.anonimousSubscriptionError);
                }
                break;
        }

        return message;
    }

    private static class ApiError {
        int code;
        String message;
        InternalErrorInfo internalErrorInfo;
    }

    private static class InternalErrorInfo {
        int code;
    }

    private static class ApiErrorContainer {
        ApiError error;
    }

    /**
     * Both checks return false for null and for any Throwable that is not a SnappiiApiException.
     */
    public static boolean isUserDisabledException(Throwable error) {
        return (error instanceof SnappiiApiException)
                && SnappiiApiErrorCode.USER_ID_DISABLED.equals(((SnappiiApiException) error).getSnappiiApiErrorCode());
    }

    public static boolean isAppDisabledException(Throwable error) {
        return (error instanceof SnappiiApiException)
                && SnappiiApiErrorCode.APP_IS_DISABLED.equals(((SnappiiApiException) error).getSnappiiApiErrorCode());
    }
}
