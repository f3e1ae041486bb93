/* Stand-in for the Dropbox v1 SDK's metadata entry (not served). */
package com.dropbox.client2;

import java.util.ArrayList;
import java.util.List;

public class DropboxEntry {
    public String path;
    public boolean isDir;
    public List<DropboxEntry> contents = new ArrayList<DropboxEntry>();

    public String getFileName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
