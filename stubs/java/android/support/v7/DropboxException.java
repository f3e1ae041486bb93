/* Stand-in for the Dropbox v1 SDK's DropboxException (not served). */
package android.support.v7;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
