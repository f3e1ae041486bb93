package android.support.v7;

/** A Mobihelp error: the desk refused the app (see ft). */
public class gf extends Exception {
    private final ft error;

    public gf(ft error) {
        super(error.a());
        this.error = error;
    }

    public ft a() {
        return error;
    }
}
