package com.ralrolor.mobihelp;

/** Mobihelp's configuration: the desk's address, the app's id and secret, the user's email. */
public enum MobihelpConfig {
    /**
     * One instance per process; the values live only in memory and are lost when the process ends.
     */
    INSTANCE;

    /**
     * Empty, not null, until set; RequestAction treats an empty domain as no desk set.
     */
    private String domain = "";
    private String appId = "";
    private String appSecret = "";
    private String email = "";

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDomain() {
        return domain;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getEmail() {
        return email;
    }
}
