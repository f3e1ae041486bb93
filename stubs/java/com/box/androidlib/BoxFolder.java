/* Stand-in for the Box v1 SDK's folder info (not served). */
package com.box.androidlib;

public class BoxFolder {
    private final long id;
    private final String name;

    BoxFolder(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getFolderName() {
        return name;
    }
}
