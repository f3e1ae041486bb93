/*
 * Stand-in for the Dropbox v1 SDK's DropboxAPI and its server (not served). The account's files
 * live in a local folder named by the system property cloud.stub.dir (default: the temporary
 * folder's cloud-stub): "dropbox" for the whole Dropbox, "sandbox" for the app folder.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AccessType;

import java.io.File;

public class DropboxAPI {

    private final AndroidAuthSession session;

    public DropboxAPI(AndroidAuthSession session) {
        this.session = session;
    }

    public AndroidAuthSession getSession() {
        return session;
    }

    /** The signed-in user: the local account, as the server has only that one. */
    public AccountInfo accountInfo() throws DropboxException {
        checkLinked();
        String name = System.getProperty("user.name");
        return new AccountInfo(Math.abs((long) name.hashCode()), name);
    }

    public DropboxEntry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        // Ignores hash and rev, which the SDK sends so the server can answer unchanged or older
        // states.
        checkLinked();
        File file = file(path);
        if (!file.exists()) {
            throw new DropboxServerException(404, "Path '" + path + "' not found");
        }
        DropboxEntry entry = entry(normalize(path), file);
        if (list && file.isDirectory()) {
            String[] names = file.list();
            if (fileLimit > 0 && names.length > fileLimit) {
                throw new DropboxServerException(406, "Too many files");
            }
            for (String name : names) {
                entry.contents.add(entry(entry.path.equals("/") ? "/" + name : entry.path + "/" + name, new File(file, name)));
            }
        }
        return entry;
    }

    public DropboxEntry createFolder(String path) throws DropboxException {
        checkLinked();
        File folder = file(path);
        if (folder.exists()) {
            throw new DropboxServerException(403, "A file or folder already exists at '" + path + "'");
        }
        if (!folder.mkdirs()) {
            throw new DropboxServerException(500, "Could not create '" + path + "'");
        }
        return entry(normalize(path), folder);
    }

    private void checkLinked() throws DropboxException {
        if (session == null || !session.isLinked()) {
            throw new DropboxServerException(401, "Unauthorized");
        }
    }

    private File file(String path) {
        File root = new File(System.getProperty("cloud.stub.dir", new File(System.getProperty("java.io.tmpdir"), "cloud-stub").getPath()),
                session.getAccessType() == AccessType.APP_FOLDER ? "sandbox" : "dropbox");
        root.mkdirs();
        return new File(root, normalize(path));
    }

    private static String normalize(String path) {
        String normalized = ("/" + path).replaceAll("/+", "/");
        return normalized.length() > 1 && normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    private static DropboxEntry entry(String path, File file) {
        // Entries hold only path and isDir; the SDK's also carry size, revision and dates.
        DropboxEntry entry = new DropboxEntry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        return entry;
    }
}
