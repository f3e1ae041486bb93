/* Stand-in for the Box v1 SDK's user info (not served): the auth token and the login. */
package com.box.androidlib;

public class User {
    private final String authToken;
    private final String login;

    User(String authToken, String login) {
        this.authToken = authToken;
        this.login = login;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getLogin() {
        return login;
    }
}
