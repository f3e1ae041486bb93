/*
 * Stand-in for RootTools (com.stericson.RootTools), which no registry serves: only the members
 * the app calls. The root shell is the device's `su` found on PATH (stubs/bin/su in tests).
 */
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {

    private static Shell rootShell;

    /** True only when `su` opens a shell that answers as uid 0. */
    public static boolean isAccessGiven() {
        try {
            return getShell(true).isRoot();
        } catch (Exception e) {
            return false;
        }
    }

    /** True when an `su` program is found on PATH. */
    public static boolean isRootAvailable() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }

    public static synchronized Shell getShell(boolean root)
            throws IOException, TimeoutException, RootDeniedException {
        // One shell serves both values of root, unlike RootTools, which keeps root and plain
        // shells apart.
        if (rootShell == null || !rootShell.isAlive()) {
            rootShell = Shell.open(root ? "su" : "sh");
        }
        return rootShell;
    }

    /** The shell opens at once here, well within any timeout. */
    public static Shell getShell(boolean root, int timeout)
            throws IOException, TimeoutException, RootDeniedException {
        return getShell(root);
    }

    /** Whether the path exists, as root sees it. */
    public static boolean exists(String path) {
        return run("[ -e " + quote(path) + " ]");
    }

    /** Remounts the partition holding the path ("rw" or "ro"). */
    public static boolean remount(String path, String mountType) {
        // RootTools finds the real mount point; this takes the first path segment.
        String mountPoint = "/" + path.replaceAll("^/+", "").split("/")[0];
        return run("mount -o remount," + mountType + " " + quote(mountPoint));
    }

    public static boolean copyFile(String source, String destination, boolean remountAsRw,
            boolean preserveFileAttributes) {
        if (remountAsRw && !remount(destination, "rw")) {
            return false;
        }
        boolean copied = run((preserveFileAttributes ? "cp -p " : "cp ") + quote(source) + " " + quote(destination));
        if (remountAsRw) {
            remount(destination, "ro");
        }
        return copied;
    }

    private static boolean run(String line) {
        try {
            CommandCapture command = new CommandCapture(0, line);
            getShell(true).add(command).waitForFinish();
            return command.getExitCode() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
