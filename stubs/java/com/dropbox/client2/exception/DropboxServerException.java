/* Stand-in for the Dropbox v1 SDK's DropboxServerException (not served): the server's status code. */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
    public final int statusCode;

    public DropboxServerException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
