/* Stand-in for the Dropbox v1 SDK's access type (not served): the whole Dropbox or the app's folder. */
package com.dropbox.client2.session;

public enum AccessType {
    DROPBOX, APP_FOLDER
}
