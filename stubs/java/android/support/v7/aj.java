/* Stand-in for the Box v1 SDK's folder info (not served): a() its id, b() its name. */
package android.support.v7;

public class aj {
    private final long id;
    private final String name;

    aj(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long a() {
        return id;
    }

    public String b() {
        return name;
    }
}
