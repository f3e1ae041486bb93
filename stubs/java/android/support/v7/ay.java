/* Stand-in for the Box v1 SDK's answer to a token request (not served): a() the status, b() the user info. */
package android.support.v7;

public class ay {
    private final String status;
    private final al result;

    ay(String status, al result) {
        this.status = status;
        this.result = result;
    }

    public String a() {
        return status;
    }

    public al b() {
        return result;
    }
}
