/* Stand-in for the Dropbox v1 SDK's access type (not served): the whole Dropbox or the app's folder. */
package android.support.v7;

public enum AccessType {
    DROPBOX, APP_FOLDER
}
