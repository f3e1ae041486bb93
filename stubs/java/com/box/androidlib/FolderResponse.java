/* Stand-in for the Box v1 SDK's answer to a folder creation (not served): the status and the folder. */
package com.box.androidlib;

public class FolderResponse {
    private final String status;
    private final BoxFolder result;

    FolderResponse(String status, BoxFolder result) {
        this.status = status;
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public BoxFolder getFolder() {
        return result;
    }
}
