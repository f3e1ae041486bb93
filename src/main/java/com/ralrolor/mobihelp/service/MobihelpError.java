package com.ralrolor.mobihelp.service;

/** Mobihelp's error codes, as the support desk names them. */
public enum MobihelpError {
    ACCOUNT_SUSPENDED("account_suspended", "The support desk account is suspended"),
    APP_DELETED("app_deleted", "The app was deleted from the support desk"),
    INVALID_APP_CREDENTIALS("invalid_app_credentials", "The app's credentials are not valid");

    private final String code;
    private final String message;

    MobihelpError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The error of the desk's code, or null for another code. */
    public static MobihelpError fromCode(String code) {
        // Exact match: a null or unknown code returns null, and the caller then treats the answer
        // as an ordinary failure.
        for (MobihelpError error : values()) {
            if (error.code.equals(code)) {
                return error;
            }
        }
        return null;
    }
}
