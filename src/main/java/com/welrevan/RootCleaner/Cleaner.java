/*
 * Collects things a root cleaner can remove and carries out root-level actions on the device.
 * Scans return lists of absolute paths or process names: running processes, empty folders,
 * Android/data folders with no matching /data/data package, .tmp and .log files, system log
 * folders, some init.d scripts, LOST.DIR and thumbnail contents, and app cache folders. Root work
 * goes through a RootTools shell: each Command is added and waited for, and its output callback
 * appends lines to a list the anonymous class captures. The exception list is read from
 * exceptions.txt the first time a scan needs it and is then shared by all later scans of this
 * instance. Without root access, the root-based scans return empty lists and the root actions do
 * nothing.
 */
package com.welrevan.RootCleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Cleaner {

    private boolean enabled = false;
    private Context context;
    private int counter = 0;
    private ActivityManager activityManager;
    private ResolveInfo homeActivity;
    /**
     * Lines of exceptions.txt, or null until a scan first needs them; after loading they are never
     * reread, so later edits to the file are not seen by this instance. Matching is exact string
     * equality with absolute paths, so a trailing slash or a different letter case prevents a
     * match.
     */
    private String[] exceptionList;

    /**
     * The home activity is resolved once here, so a launcher change made later is not seen. An
     * entry from the "android" package is treated by getKillableProcesses as no home app.
     */
    public Cleaner(Context applicationContext) {
        context = applicationContext;
        activityManager = (ActivityManager) applicationContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        homeActivity = applicationContext.getPackageManager().resolveActivity(i, 0);
    }

    /**
     * Returns names of processes other than this app and the home launcher. Below API 21 the names
     * come from getRunningAppProcesses. From API 21 on, that call reports little beyond the
     * caller's own processes, so the output of toolbox ps is parsed instead.
     */
    ArrayList<String> getKillableProcesses() {
        ArrayList<String> list = new ArrayList();
        String curHome = null;
        // curHome stays null when there is no usable home app, and equals(null) is false, so no
        // extra process is excluded.
        if (homeActivity.activityInfo != null && !"android".equals(homeActivity.activityInfo.packageName)) {
            curHome = homeActivity.activityInfo.packageName;
        }
        if (Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            for (int i = 0; i < procList.size(); i++) {
                if (!(procList.get(i).processName.equals("com.welrevan.RootCleaner") || procList.get(i).processName.equals(curHome))) {
                    list.add(procList.get(i).processName);
                }
            }
        } else {
            try {
                Process process = Runtime.getRuntime().exec("toolbox ps");
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                // Row 0 of ps output is the header and is only used to find the name column.
                int rowNumber = 0;
                int nameIndex = 0;
                String processName = "";
                String processLine ;
                while ((processLine = bufferedReader.readLine()) != null) {

                    if(rowNumber == 0) {
                        String[] columnsArray = processLine.split("\\s+");
                        for(int i = 0; i < columnsArray.length; i++) {
                            if (columnsArray[i].equals("NAME")) {
                                // Data rows carry a state column that the header does not name, so
                                // the name sits one column to the right. Example: NAME is header
                                // column 7, so nameIndex is 8, and a 9-column row gives its name
                                // from column 8. If no NAME header appears, nameIndex stays 0 and
                                // the first column is taken.
                                nameIndex = i+1;
                            }
                        }
                    } else {
                        // Only rows whose first column starts with "u" are kept, which skips users
                        // such as root, system or shell.
                        if (processLine.startsWith("u")) {
                            String[] columnsArray = processLine.split("\\s+");
                            // rows without a state column are one shorter than expected
                            int index = nameIndex;
                            // A row of exactly nameIndex columns has no state field, so its name
                            // is at nameIndex - 1.
                            if(columnsArray.length == nameIndex) {
                                index--;
                            }
                            processName = columnsArray[index];
                            // The shell, toolbox and su entries are also left out, along with this
                            // app and the launcher.
                            if (!(processName.equals("com.welrevan.RootCleaner")
                                    || processName.equals(curHome)
                                    || processName.equals("/system/bin/sh")
                                    || processName.equals("toolbox")
                                    || processName.equals("su"))) {
                                list.add(processName);
                            }
                        }
                    }
                    rowNumber++;
                }
                bufferedReader.close();
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Walks depth-first and returns absolute paths of folders that have no entries. rootDirectory
     * itself is never reported. A folder that holds only empty folders is not reported; only its
     * empty children are. Example: with root/a/b empty, only root/a/b is returned.
     */
    ArrayList<String> findEmptyDirectories(File rootDirectory) {
        ArrayList arrayList = new ArrayList();
        File[] files = rootDirectory.listFiles();
        boolean excepted = false;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // listFiles() is null for regular files and unreadable folders, so both are
                // skipped.
                if (files[i].listFiles() != null) {
                    if (files[i].listFiles().length == 0) {
                        excepted = false;
                        if (this.exceptionList == null) {
                            this.exceptionList = exceptions();
                        }
                        // The exception check only guards empty folders; excepting a non-empty
                        // folder does not stop the walk into it.
                        for (CharSequence single : this.exceptionList) {
                            if (files[i].getAbsolutePath().equals(single)) {
                                excepted = true;
                            }
                        }
                        if (!excepted) {
                            arrayList.add(files[i].getAbsolutePath());
                        }
                    } else {
                        arrayList = collectEmptyDirectories(files[i], arrayList);
                    }
                }
            }
        }

        return arrayList;
    }

    /**
     * Applies the same test as findEmptyDirectories but appends to the list it is given and
     * returns it, so one list is shared through every level of recursion.
     */
    private ArrayList<String> collectEmptyDirectories(File dirToBeCollected, ArrayList<String> emptyDirs) {
        File[] files = dirToBeCollected.listFiles();
        boolean excepted = false;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].listFiles() != null) {
                    if (files[i].listFiles().length == 0) {
                        excepted = false;
                        if (this.exceptionList == null) {
                            this.exceptionList = exceptions();
                        }
                        for (CharSequence single : this.exceptionList) {
                            if (files[i].getAbsolutePath().equals(single)) {
                                excepted = true;
                            }
                        }
                        if (!excepted) {
                            emptyDirs.add(files[i].getAbsolutePath());
                        }
                    } else {
                        emptyDirs = collectEmptyDirectories(files[i], emptyDirs);
                    }
                }
            }
        }

        return emptyDirs;
    }

    /**
     * Returns folders under root/Android/data whose name matches no entry listed in /data/data.
     * Example: if Android/data holds com.a and com.b and /data/data lists only com.a, the result
     * is the path of com.b. The .nomedia file and excepted paths are never reported.
     */
    ArrayList<String> getAndroidDataDirs(File rootDirectory) {
        ArrayList arrayList = new ArrayList();
        final ArrayList<String> fileList = new ArrayList();
        // Without root, or when the listing fails, the installed-package list stays empty and no
        // folder can be judged, so none is reported.
        if (RootTools.isAccessGiven()) {
            // The cd and the ls run as one root shell command, and each output line is one name in
            // /data/data.
            Command command = new Command(0, new String[]{"cd /data/data", "ls"}) {
                @Override
                public void output(int id, String line) {
                    fileList.add(line);
                }
            };
            try {
                // waitForFinish blocks until the listing ends, so fileList is complete before it
                // is checked below.
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fileList.isEmpty()) {
            return arrayList;
        }
        // A File joined to a string gives its path text, so this is root/Android/data.
        File file = new File(rootDirectory + "/Android/data");
        boolean excepted = false;
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    excepted = false;
                    if(!files[i].getName().equals(".nomedia")) {
                        if (this.exceptionList == null) {
                            this.exceptionList = exceptions();
                        }
                        for (CharSequence single : this.exceptionList) {
                            if (files[i].getAbsolutePath().equals(single)) {
                                excepted = true;
                            }
                        }

                        // A folder named after any listed /data/data entry is kept, even when it
                        // is not excepted.
                        for (int j = 0; j < fileList.size(); j++) {
                            if (files[i].getName().equals(fileList.get(j))) {
                                excepted = true;
                            }
                        }
                    } else {
                        //.nomedia file should not be deleted
                        excepted = true;
                    }
                    if (!excepted) {
                        arrayList.add(files[i].getAbsolutePath());
                    }
                }
            }
        }

        return arrayList;
    }

    /**
     * Finds files ending in ".tmp" anywhere below rootDirectory; excepted directories are not
     * entered.
     */
    ArrayList<String> getTmpFiles(File rootDirectory) {
        ArrayList arrayList = new ArrayList();
        File[] files = rootDirectory.listFiles();
        boolean excepted = false;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                excepted = false;
                if (files[i].isDirectory()) {
                    if (this.exceptionList == null) {
                        this.exceptionList = exceptions();
                    }
                    for (CharSequence single : this.exceptionList) {
                        if (files[i].getAbsolutePath().equals(single)) {
                            excepted = true;
                        }
                    }
                }
                if(!excepted) {
                    // A null listing marks a regular file or an unreadable folder. The text after
                    // the last dot is compared, so "/sdcard/a/b.tmp" yields "tmp", while "B.TMP"
                    // or a name with no dot does not match.
                    if (files[i].listFiles() == null) {
                        String[] file = files[i].toString().split("\\.");
                        if (file[file.length - 1].equals("tmp")) {
                            // This second check covers the file itself, because the first check
                            // only looked at folders.
                            excepted = false;
                            if (this.exceptionList == null) {
                                this.exceptionList = exceptions();
                            }
                            for (CharSequence single : this.exceptionList) {
                                if (files[i].getAbsolutePath().equals(single)) {
                                    excepted = true;
                                }
                            }
                            if(!excepted) {
                                arrayList.add(files[i].getAbsolutePath());
                            }
                        }
                    } else if (files[i].listFiles() != null && files[i].listFiles().length != 0) {
                        arrayList.addAll(getTmpFiles(files[i]));
                    }
                }
            }
        }

        return arrayList;
    }

    /**
     * Works like getTmpFiles but matches the extension "log": excepted folders are not entered,
     * excepted files are left out, and the match is case-sensitive.
     */
    ArrayList<String> getLogFiles(File rootDirectory) {
        ArrayList arrayList = new ArrayList();
        File[] files = rootDirectory.listFiles();
        boolean excepted = false;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                excepted = false;
                if (files[i].isDirectory()) {
                    if (this.exceptionList == null) {
                        this.exceptionList = exceptions();
                    }
                    for (CharSequence single : this.exceptionList) {
                        if (files[i].getAbsolutePath().equals(single)) {
                            excepted = true;
                        }
                    }
                }
                if(!excepted) {
                    if (files[i].listFiles() == null) {
                        String[] file = files[i].toString().split("\\.");
                        if (file[file.length - 1].equals("log")) {
                            excepted = false;
                            if (this.exceptionList == null) {
                                this.exceptionList = exceptions();
                            }
                            for (CharSequence single : this.exceptionList) {
                                if (files[i].getAbsolutePath().equals(single)) {
                                    excepted = true;
                                }
                            }
                            if(!excepted) {
                                arrayList.add(files[i].getAbsolutePath());
                            }
                        }

                    } else if (files[i].listFiles().length != 0 && files[i].listFiles() != null) {
                        arrayList.addAll(getLogFiles(files[i]));
                    }
                }
            }
        }

        return arrayList;
    }

    /**
     * Lists every entry of a fixed set of system log folders through the root shell and joins each
     * name to its folder. A folder that does not exist makes [ -d ] fail and adds nothing. The
     * folders are listed one after another, each waited for before the next. The exception list is
     * not consulted.
     */
    ArrayList<String> getSystemLogFiles() {
        final ArrayList<String> result = new ArrayList();
        int counterInt = 0;
        final String[] dirs = {"/data/anr", "/data/log", "/data/tombstones", "/data/system/dropbox", "/data/system/usagestats"};
        for (final String dir : dirs) {
            if (RootTools.isAccessGiven()) {
                Command command = new Command(counterInt, new String[]{"[ -d " + dir + " ] && cd " + dir + " && ls"}) {
                    @Override
                    public void output(int id, String line) {
                        File file = new File(dir + File.separator + line);
                        result.add(file.getAbsolutePath());
                    }
                };
                try {
                    RootTools.getShell(true).add(command).waitForFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns only init.d entries whose name contains one of the listed substrings, so a name such
     * as "99scheduler" or "ramscript.sh" qualifies. If the folder is absent, the list stays empty.
     */
    ArrayList<String> getInitScripts() {
        final ArrayList<String> scripts = new ArrayList();
        int counterInt = 0;
        String cmd = "[ -d /system/etc/init.d ] && cd /system/etc/init.d && ls";
        if (RootTools.isAccessGiven()) {
            Command command = new Command(counterInt, new String[]{cmd}) {
                @Override
                public void output(int id, String line) {
                    if (line.contains("volt_scheduler") || line.contains("scheduler") || line.contains("finish") || line.contains("system_tweak")
                            || line.contains("screenstate_scaling") || line.contains("ramscript")) {
                        scripts.add("/system/etc/init.d" + File.separator + line);
                    }
                }
            };
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return scripts;
    }


    /**
     * Returns the top-level entries of root/LOST.DIR without recursing. If LOST.DIR itself is
     * excepted, the result is empty; otherwise each entry is returned unless its own path is
     * excepted.
     */
    ArrayList<String> getLostDirFiles(File rootDirectory) {
        ArrayList arrayList = new ArrayList();
        File file = new File(rootDirectory, "LOST.DIR");
        boolean excepted = false;
        if (file.exists() && file.listFiles() != null) {
            if (file.isDirectory()) {
                if (this.exceptionList == null) {
                    this.exceptionList = exceptions();
                }
                for (CharSequence single : this.exceptionList) {
                    if (file.getAbsolutePath().equals(single)) {
                        return arrayList;
                    }
                }
            }
            File[] files = file.listFiles();
            for (File target : files) {
                if (this.exceptionList == null) {
                    this.exceptionList = exceptions();
                }
                excepted = false;
                for (CharSequence single : this.exceptionList) {
                    if (target.getAbsolutePath().equals(single)) {
                        excepted = true;
                    }
                }
                if(!excepted) {
                    arrayList.add(target.getAbsolutePath());
                }
            }
        }

        return arrayList;
    }

    /**
     * Applies the LOST.DIR logic to two locations. The File(parent, child) constructor joins a
     * child that starts with "/" below the parent, so these resolve inside rootDirectory.
     */
    ArrayList<String> getThumbnailFiles(File rootDirectory) {
        ArrayList arrayList = new ArrayList();
        boolean excepted = false;
        // Checks both thumbnail locations; an excepted folder is skipped as a whole.
        paths:
        for (String path : new String[]{"/DCIM/.thumbnails", "/.thumbnails"}) {
            File file = new File(rootDirectory, path);
            if (file.exists() && file.listFiles() != null) {
                if (file.isDirectory()) {
                    if (this.exceptionList == null) {
                        this.exceptionList = exceptions();
                    }
                    for (CharSequence single : this.exceptionList) {
                        if (file.getAbsolutePath().equals(single)) {
                            // Moves on to the next location instead of returning, so an excepted
                            // DCIM/.thumbnails still lets root/.thumbnails be scanned.
                            continue paths;
                        }
                    }
                }
                File[] files = file.listFiles();
                for (File target : files) {
                    if (this.exceptionList == null) {
                        this.exceptionList = exceptions();
                    }
                    excepted = false;
                    for (CharSequence single : this.exceptionList) {
                        if (target.getAbsolutePath().equals(single)) {
                            excepted = true;
                        }
                    }
                    if(!excepted) {
                        arrayList.add(target.getAbsolutePath());
                    }
                }
            }
        }

        return arrayList;
    }

    /** A shell command that prints the names of the folders in the current folder. */
    private static final String FOLDERS = "for f in *; do [ -d \"$f\" ] && echo \"$f\"; done";

    /**
     * Works in two stages: list the package folders in /data/data except this app's own, then look
     * in each package folder and its app_webview subfolder for child folders named "cache",
     * ignoring case. Example: com.x with cache and app_webview/Cache yields both paths. Each look
     * is a separate waited shell command, two per package, and the exception list is not
     * consulted. The * glob in FOLDERS skips names that start with a dot.
     */
    ArrayList<String> getAppCacheDirs() {
        final ArrayList<String> cacheList = new ArrayList();
        final ArrayList<File> fileList = new ArrayList();
        if (RootTools.isAccessGiven()) {
            // The shell lists folders only: the app itself cannot see into /data/data.
            Command command = new Command(0, new String[]{"cd /data/data", FOLDERS}) {
                @Override
                public void output(int id, String line) {
                    if (!line.equals("com.welrevan.RootCleaner")) {
                        fileList.add(new File("/data/data/" + line));
                    }
                }
            };
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (final File file : fileList) {
            for (final String subFolder : new String[]{"", "/app_webview"}) {
                if (RootTools.isAccessGiven()) {
                    // [ -d ] and the && chain stop the command when the subfolder is missing, so
                    // nothing from another folder is listed.
                    Command command = new Command(0, new String[]{"[ -d " + file.getAbsolutePath() + subFolder + " ] && cd " + file.getAbsolutePath() + subFolder + " && " + FOLDERS}) {
                        @Override
                        public void output(int id, String line) {
                            File cacheDir = new File(file.getAbsolutePath() + subFolder + File.separator + line);
                            if (cacheDir.getName().equalsIgnoreCase("cache")) {
                                cacheList.add(cacheDir.getAbsolutePath());
                            }
                        }
                    };
                    try {
                        RootTools.getShell(true).add(command).waitForFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return cacheList;
    }

    /**
     * Reads exceptions.txt from the app's private files, one path per line. A missing or
     * unreadable file is caught and gives an empty array. split drops the trailing empty entry
     * left by the final newline.
     */
    public String[] exceptions() {
        String[] exceptionArray = new String[0];
        String result = "";
        try {
            InputStream inputStream = context.openFileInput("exceptions.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString).append("\n");
                }

                result = stringBuilder.toString();
                exceptionArray = result.split("\n");

                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exceptionArray;
    }

    void restartApp(String pack) {
        activityManager.restartPackage(pack);
    }

    /**
     * Recursively removes the path as root; without root it does nothing, and failures are only
     * printed.
     */
    void deletePath(String path) {
        if(RootTools.isAccessGiven()) {
            // The path is quoted so that spaces and shell characters in it are taken literally.
            Command command = new CommandCapture(0, "rm -r" + " " + shellQuote(path));
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets mode 644 on every .apk under /system/app, recursing into subfolders through
     * fixAppPermissions. Does nothing without root.
     */
    void fixSystemAppPermissions () {
        if (RootTools.isAccessGiven()) {
            final ArrayList<String> lines = new ArrayList<String>();
            Command command = new Command(0, new String[]{"cd /system/app", "ls"}) {
                @Override
                public void output(int id, String line) {
                    lines.add(line);
                }
            };
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each chmod is issued once the listing has ended, as the shell runs one command at a
            // time.
            for (String line : lines) {
                File file = new File("/system/app/" + line);
                String[] fileExtension = line.split("\\.");
                // The text after the last dot decides the type: "Foo.apk" gives "apk", and a name
                // without a dot is compared whole.
                if (fileExtension[fileExtension.length - 1].equals("apk")) {
                    Command chmod = new CommandCapture(0, "chmod 644 " + shellQuote("/system/app/" + line));
                    try {
                        RootTools.getShell(true).add(chmod).waitForFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (file.isDirectory()) {
                    fixAppPermissions(file);
                }
            }
        }
    }

    /**
     * Does for one folder what fixSystemAppPermissions does for /system/app: lists it as root,
     * applies chmod 644 to each .apk, and recurses into subfolders.
     */
    private void fixAppPermissions (final File file) {
        if (RootTools.isAccessGiven()) {
            final ArrayList<String> lines = new ArrayList<String>();
            Command command = new Command(0, new String[]{"cd " + file.getAbsolutePath(), "ls"}) {
                @Override
                public void output(int id, String line) {
                    lines.add(line);
                }
            };
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (String line : lines) {
                File file2 = new File(file.getAbsolutePath() + File.separator + line);
                String[] fileExtension = line.split("\\.");
                if(fileExtension[fileExtension.length-1].equals("apk")) {
                    Command chmod = new CommandCapture(0, "chmod 644 " + shellQuote(file2.getAbsolutePath()));
                    try {
                        RootTools.getShell(true).add(chmod).waitForFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(file2.isDirectory()) {
                    fixAppPermissions(file2);
                }
            }
        }
    }

    /**
     * Wraps the value in single quotes and writes each embedded quote as '\'' (close, escaped
     * quote, reopen), so it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    void wipeDalvikCache () {
        if (RootTools.isAccessGiven()) {
            // The root shell expands the glob, so the contents are removed and /data/dalvik-cache
            // itself stays.
            Command command = new CommandCapture(0, "rm -r /data/dalvik-cache/*");
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the string as given in the root shell without quoting, so callers must quote any
     * arguments. Output is not read.
     */
    void runCommand (String commandName) {
        if (RootTools.isAccessGiven()) {
            Command command = new CommandCapture(0, commandName);
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reboot () {
        if (RootTools.isAccessGiven()) {
            Command command = new CommandCapture(0, "reboot");
            try {
                RootTools.getShell(true).add(command).waitForFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
