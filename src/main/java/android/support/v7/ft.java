package android.support.v7;

/** Mobihelp's error codes, as the support desk names them. */
public enum ft {
    ACCOUNT_SUSPENDED("account_suspended", "The support desk account is suspended"),
    APP_DELETED("app_deleted", "The app was deleted from the support desk"),
    INVALID_APP_CREDENTIALS("invalid_app_credentials", "The app's credentials are not valid");

    private final String code;
    private final String message;

    ft(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    /** The error of the desk's code, or null for another code. */
    static ft a(String code) {
        for (ft error : values()) {
            if (error.code.equals(code)) {
                return error;
            }
        }
        return null;
    }
}
