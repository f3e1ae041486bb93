/* Stand-in for the Box v1 SDK's answer to a folder creation (not served): a() the status, b() the folder. */
package android.support.v7;

public class aw {
    private final String status;
    private final aj result;

    aw(String status, aj result) {
        this.status = status;
        this.result = result;
    }

    public String a() {
        return status;
    }

    public aj b() {
        return result;
    }
}
