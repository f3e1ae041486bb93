/* Stand-in for the Box v1 SDK's answer to a ticket request (not served): a() the status, b() the ticket. */
package android.support.v7;

public class ax {
    private final String status;
    private final String result;

    ax(String status, String result) {
        this.status = status;
        this.result = result;
    }

    public String a() {
        return status;
    }

    public String b() {
        return result;
    }
}
