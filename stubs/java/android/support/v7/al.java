/* Stand-in for the Box v1 SDK's user info (not served): a() the auth token, b() the login. */
package android.support.v7;

public class al {
    private final String authToken;
    private final String login;

    al(String authToken, String login) {
        this.authToken = authToken;
        this.login = login;
    }

    public String a() {
        return authToken;
    }

    public String b() {
        return login;
    }
}
