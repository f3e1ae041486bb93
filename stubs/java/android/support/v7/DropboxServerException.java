/* Stand-in for the Dropbox v1 SDK's DropboxServerException (not served): the server's status code. */
package android.support.v7;

public class DropboxServerException extends DropboxException {
    public final int statusCode;

    public DropboxServerException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
