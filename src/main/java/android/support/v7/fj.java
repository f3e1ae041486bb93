package android.support.v7;

/** Mobihelp's configuration: the desk's address, the app's id and secret, the user's email. */
public enum fj {
    INSTANCE;

    private String domain = "";
    private String appId = "";
    private String appSecret = "";
    private String email = "";

    public void c(String domain) {
        this.domain = domain;
    }

    public void d(String appId) {
        this.appId = appId;
    }

    public void a(String appSecret) {
        this.appSecret = appSecret;
    }

    public void b(String email) {
        this.email = email;
    }

    String c() {
        return domain;
    }

    String d() {
        return appId;
    }

    String a() {
        return appSecret;
    }

    String b() {
        return email;
    }
}
