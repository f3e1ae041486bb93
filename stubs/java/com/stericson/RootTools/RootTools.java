/*
 * Stand-in for RootTools (com.stericson.RootTools), which no registry serves: only the members
 * the app calls. The root shell is the device's `su` found on PATH (stubs/bin/su in tests).
 */
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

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

    public static synchronized Shell getShell(boolean root)
            throws IOException, TimeoutException, RootDeniedException {
        if (rootShell == null || !rootShell.isAlive()) {
            rootShell = Shell.open(root ? "su" : "sh");
        }
        return rootShell;
    }
}
