/* Stand-in for the Dropbox v1 SDK's account info (not served). */
package com.dropbox.client2;

public class AccountInfo {
    public final long uid;
    public final String displayName;

    public AccountInfo(long uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }
}
