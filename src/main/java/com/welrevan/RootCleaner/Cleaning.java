/*
 * Runs root cleanup tasks on an Android device. Most methods check RootTools.isAccessGiven(),
 * build shell commands, run them on the root shell and wait for them to end, then append a line to
 * the shared log. The static fields activityMgr, log, resInfo and prefs are read here but never
 * assigned, so callers must set them before calling the methods that use them. The file-walking
 * methods recurse over java.io.File listings and skip names found in the space-separated exception
 * preferences. cleanEmptyFolders and cleanEmptySubFolders work together through folderDeleted, so
 * a parent folder is checked again after its children are removed.
 */
package com.welrevan.RootCleaner;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class Cleaning {
	/**
	 * Set by cleanEmptySubFolders after each deletion and cleared by cleanEmptyFolders before each
	 * top-level entry, so a true value refers only to the entry just processed.
	 */
	static boolean folderDeleted;//needed to restart the deletion of empty folders
	
	static ActivityManager activityMgr;
	static StringBuilder log;
	static ResolveInfo resInfo;
	static SharedPreferences prefs;
	/**
	 * Holds the names printed by `ls -d *` inside /data/data, one per output line. It is filled by
	 * cleanDormantFolders and never cleared, so it keeps growing across calls and can hold
	 * repeated names; repeats only add extra comparisons.
	 */
	private static ArrayList<String> dataFolders = new ArrayList<String>();
	
	//Wraps the given path in single quotes for use as one shell argument
	private static String shellQuote(String path) {
		// Each embedded quote closes the quoting, adds an escaped quote and reopens it, so the
		// path /sdcard/O'Neil becomes '/sdcard/O'\''Neil' and the shell reads it as one word.
		return "'" + path.replace("'", "'\\''") + "'";
	}
	
	//Deletes battery stats file
	protected static void batteryCalibration() {
		if(RootTools.isAccessGiven()){
			CommandCapture command = new CommandCapture(0, "rm /data/system/batterystats.bin");
	        try {
				// getShell(true) asks for the root shell, and waitForFinish blocks the calling
				// thread until the command ends; any of the caught exceptions is only printed.
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        // This entry is written even when an exception was caught above, so it records that
	        // the command was attempted, not that it succeeded.
	        log.append("Cleaned: battery stats\n");
		}
	}
	
	//Cleans dalvik cache
	protected static void cleanDalvikCache() {
		if(RootTools.isAccessGiven()){
			// The root shell expands the glob, not Java, so the directory's contents are removed
			// but the directory itself stays.
			CommandCapture command = new CommandCapture(0, "rm -r /data/dalvik-cache/*");
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        log.append("Cleaned: dalvik cache\n");
		}
	}
	
	//Deletes known tweak scripts from init.d
	protected static void cleanInitD() {
		if(RootTools.isAccessGiven()){
			// The log lines come from these Java existence checks made before the rm commands run,
			// not from the results of rm.
			if (new File("/system/etc/init.d/S_volt_scheduler").exists())
				log.append("Deleted script: /system/etc/init.d/S_volt_scheduler\n");
			if (new File("/system/etc/init.d/S90scheduler").exists())
				log.append("Deleted script: /system/etc/init.d/S90scheduler\n");
			if (new File("/system/etc/init.d/S99finish").exists())
				log.append("Deleted script: /system/etc/init.d/S99finish\n");
			if (new File("/system/etc/init.d/89system_tweak").exists())
				log.append("Deleted script: /system/etc/init.d/89system_tweak\n");
			if (new File("/system/etc/init.d/98system_tweak").exists())
				log.append("Deleted script: /system/etc/init.d/98system_tweak\n");
			if (new File("/system/etc/init.d/S89system_tweak").exists())
				log.append("Deleted script: /system/etc/init.d/S89system_tweak\n");
			if (new File("/system/etc/init.d/S98system_tweak").exists())
				log.append("Deleted script: /system/etc/init.d/S98system_tweak\n");
			if (new File("/system/etc/init.d/S90screenstate_scaling").exists())
				log.append("Deleted script: /system/etc/init.d/S90screenstate_scaling\n");
			if (new File("/system/etc/init.d/90screenstate_scaling").exists())
				log.append("Deleted script: /system/etc/init.d/90screenstate_scaling\n");
			if (new File("/system/etc/init.d/98screenstate_scaling").exists())
				log.append("Deleted script: /system/etc/init.d/98screenstate_scaling\n");
			if (new File("/system/etc/init.d/S98screenstate_scaling").exists())
				log.append("Deleted script: /system/etc/init.d/S98screenstate_scaling\n");
			if (new File("/system/etc/init.d/S97ramscript").exists())
				log.append("Deleted script: /system/etc/init.d/S97ramscript\n");
			// Each script gets its own rm command, so a missing file fails only its own command.
			CommandCapture command = new CommandCapture(0, "rm /system/etc/init.d/S_volt_scheduler",
					 									   "rm /system/etc/init.d/S90scheduler",
					 									   "rm /system/etc/init.d/S99finish",
					 									   "rm /system/etc/init.d/89system_tweak",
					 									   "rm /system/etc/init.d/98system_tweak",
					 									   "rm /system/etc/init.d/S89system_tweak",
					 									   "rm /system/etc/init.d/S98system_tweak",
					 									   "rm /system/etc/init.d/S90screenstate_scaling",
					 									   "rm /system/etc/init.d/90screenstate_scaling",
					 									   "rm /system/etc/init.d/98screenstate_scaling",
					 									   "rm /system/etc/init.d/S98screenstate_scaling",
					 									   "rm /system/etc/init.d/S97ramscript");
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Sets permission 644 on the given file
	protected static void fixPerms(String app) throws InterruptedException {
		if(RootTools.isAccessGiven()){
			CommandCapture command = new CommandCapture(0, "chmod 644 " + shellQuote(app));
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} 
	        log.append("Fixed permission: " + app + "\n");
		}
	}
	
	//Cleans memory by closing all apps (except launcher and app)
	protected static void cleanMemory(){
		String launcher = null;
		// A launcher is spared only when resInfo resolved to a real activity outside the system
		// package "android"; otherwise launcher stays null and no process is spared on its behalf.
		if (resInfo.activityInfo != null && !"android".equals(resInfo.activityInfo.packageName)) launcher = resInfo.activityInfo.packageName; 		
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityMgr.getRunningAppProcesses();
		for (int i=0; i<procInfo.size(); i++) {
			// This uses the ActivityManager API instead of the root shell, so there is no root
			// check. Every running process except this app's own process and the launcher's is
			// passed to restartPackage.
			if (!procInfo.get(i).processName.equals("com.welrevan.RootCleaner") && !procInfo.get(i).processName.equals(launcher)) activityMgr.restartPackage(procInfo.get(i).processName);
		}
		log.append("Cleaned: memory\n");
	}
	
	//Closes and restarts System UI
	protected static void restartSystemUI() {
		if(RootTools.isAccessGiven()){
			CommandCapture command = new CommandCapture(0, "killall com.android.systemui");
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        log.append("Restarted: System UI\n");
		}
	}
	
	//Clean kernel caches
	protected static void cleanDropCaches() {
		if(RootTools.isAccessGiven()){
			// Writing 3 frees the page cache together with dentries and inodes. The redirection
			// happens inside the root shell, so the write to /proc is done as root.
			CommandCapture command = new CommandCapture(0, "echo 3 > /proc/sys/vm/drop_caches");
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        log.append("Cleaned: drop caches\n");
		}
	}
	
	//Cleans leftovers (.drm, anr, log, tombstones)
	protected static void cleanLeftovers() {
		if(RootTools.isAccessGiven()){
			if (new File("/cache").exists())
				log.append("Cleaned folder: /cache\n");
			if (new File("/data/data/.drm").exists())
				log.append("Deleted file: /data/data/.drm\n");
			if (new File("/data/anr").exists())
				log.append("Cleaned folder: /data/anr\n");
			if (new File("/data/log").exists())
				log.append("Cleaned folder: /data/log\n");
			if (new File("/data/tombstones").exists())
				log.append("Cleaned folder: /data/tombstones\n");
			if (new File("/data/system/dropbox").exists())
				log.append("Cleaned folder: /data/system/dropbox\n");
			if (new File("/data/system/usagestats").exists())
				log.append("Cleaned folder: /data/system/usagestats\n");
			// /data/data/.drm is removed as a whole, while each of the other paths keeps its
			// folder and loses only its contents.
			CommandCapture command = new CommandCapture(0, "rm -r /cache/*",
					 									   "rm -r /data/data/.drm",
					 									   "rm -r /data/anr/*", 
					 									   "rm -r /data/log/*",
					 									   "rm -r /data/tombstones/*",
					 									   "rm -r /data/system/dropbox/*",
					 									   "rm -r /data/system/usagestats/*");
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Delete obvious junk files
	protected static void cleanUselessFiles(File path){
		// path must be a directory that can be listed, because the result is indexed directly.
		File[] files = path.listFiles();
		for (int i=0; i<files.length; i++){
			// A null listing marks the entry as a non-directory, so only such entries are tested
			// as junk files.
			if (files[i].listFiles() == null) {
				String firstChars = "";
				if (files[i].getName().toString().length() >= 2) 
				firstChars = files[i].getName().toString().substring(0, 2);
				// The extension is taken from the full path split on dots. For /sdcard/x.tmp it is
				// "tmp"; for /sdcard/a.b/notes it is "b/notes", which matches nothing. Matching is
				// case-sensitive, so X.TMP is kept.
				String[] fileName = files[i].toString().split("\\.");
				String extension = fileName[fileName.length - 1];
				if (extension.equals("tmp") || extension.equals("log") || files[i].getName().toString().equals(".DS_Store") || files[i].getName().toString().equals("thumbs.db") || files[i].getName().toString().equals("desktop.ini") || firstChars.equals("._")){
					boolean foundPom = false;
					// The preference is read again for every matching file, and a name is kept
					// only when it exactly equals one of the whitespace-separated tokens.
					String[] exceptions = prefs.getString("exception_list_files", "").split("\\s");
					for (int z=0; z<exceptions.length; z++){
						if (files[i].getName().equals(exceptions[z])) {
							foundPom = true;
						}
					}
					if (!foundPom) {
						files[i].delete();
				        // The entry is logged whatever delete() returns.
				        log.append("Deleted file: " + files[i] + "\n");
					}
				}
			} else {
				// Only non-empty directories are walked, since an empty one holds no files.
				if ((files[i].listFiles().length != 0) && (files[i].listFiles()!= null)) {
					cleanUselessFiles(files[i]);					
				}
			}
		}
	}
	
	//Cleans obvious junk folders
	protected static void cleanUselessFolders(File path){
		// path is a storage root. LOST.DIR is deleted whole, while the two thumbnail folders keep
		// only their directory.
		if(RootTools.isAccessGiven()){
			if (new File(path + "/LOST.DIR").exists())
				log.append("Deleted folder: " + path + "/LOST.DIR\n");
			if (new File(path + "/DCIM/.thumbnails").exists())
				log.append("Cleaned folder: " + path + "/DCIM/.thumbnails\n");
			if (new File(path + "/.thumbnails").exists())
				log.append("Cleaned folder: " + path + "/.thumbnails\n");
			CommandCapture command = new CommandCapture(0, "rm -r " + shellQuote(path + "/LOST.DIR"), 
											   			   "rm -r " + shellQuote(path + "/DCIM/.thumbnails") + "/*",
					 									   "rm -r " + shellQuote(path + "/.thumbnails") + "/*");
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Delete non-installed apps data folders
	protected static void cleanDormantFolders(File path){
		if(RootTools.isAccessGiven()){
			// Overriding output collects each line the shell prints. After the cd, `ls -d *` lists
			// the top-level entry names of /data/data.
			Command command = new Command(0, "cd /data/data", "ls -d *") { 
			    @Override 
			    public void output(int id, String line) { 
			    	dataFolders.add(line);
			    } 
			};
			try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// If root was not given, dataFolders holds only what earlier calls collected. Any folder
		// not found there is treated as dormant; with no names at all, nothing can be judged.
		if (dataFolders.isEmpty()) {
			return;
		}
		// Folders under Android/data on the given storage are compared by name with the entries
		// collected from /data/data.
		path = new File(path + "/Android/data");
		if (!path.exists()) {
			return;
		}
		File[] files = path.listFiles();
		for (int i=0; i<files.length; i++){
			boolean dataFolderFound = false;
			// Plain files are marked as found, so only directories can be deleted. A directory is
			// kept if its name is in the exception list or in dataFolders.
			if (files[i].isDirectory()) {
				String[] exceptions = prefs.getString("exception_list_folders", "").split("\\s");
				for (int z=0; z<exceptions.length; z++){
					if (files[i].getName().equals(exceptions[z])) {
						dataFolderFound = true;
					}
				}
				for (int j=0; j<dataFolders.size(); j++){
					if (files[i].getName().toString().equals(dataFolders.get(j))) {
						dataFolderFound = true;
					}
				}
			} else {
				dataFolderFound = true;
			}
			// Root access is checked again because the listing step above may have been skipped.
			if (!dataFolderFound && RootTools.isAccessGiven()) {
				//Single-quote the path so folder names can't inject shell commands
				CommandCapture command = new CommandCapture(0, "rm -r '" + files[i].toString().replace("'", "'\\''") + "'");
		        try {
					RootTools.getShell(true).add(command).waitForFinish();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (RootDeniedException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        log.append("Deleted folder: " + files[i] + "\n");
			}
		}				
	}
	
	//Delete empty folders
	protected static void cleanEmptyFolders(File path){
		// Calendar is lenient, so adding 20 to the seconds field rolls over correctly; at second
		// 50 the deadline becomes second 10 of the next minute, 20 seconds ahead.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 20); 
		File[] files = path.listFiles();
		for(int i=0; i<files.length; i++){
			folderDeleted = false;
			if (files[i].listFiles() != null){
				if (files[i].listFiles().length == 0){
					boolean foundPom = false;
					String[] exceptions = prefs.getString("exception_list_folders", "").split("\\s");
					for (int z=0; z<exceptions.length; z++){
						if (files[i].getName().equals(exceptions[z])) {
							foundPom = true;
						}
					}
					if (!foundPom) {
						// File.delete removes a directory only when it is empty, which the length
						// check above ensures.
						files[i].delete();
				        log.append("Deleted folder: " + files[i] + "\n");
					}
				} else {
					// Deletions inside the subtree set folderDeleted, which the check below uses
					// to revisit this entry.
					cleanEmptySubFolders(files[i]);
				}
			}
			// Stepping back one cancels the loop's increment, so the same entry is checked again.
			// It may have become empty after its subfolders were removed.
			if (folderDeleted) {				
				// Stepping back repeats the entry until a pass over its subtree deletes nothing;
				// the deadline check below also ends the loop.
				i--;
			}
			// When the deadline has passed, the remaining entries are left for a later call.
			if (Calendar.getInstance().getTimeInMillis() > cal.getTimeInMillis()) return;
		}
	}
	
	//Needed to delete empty subfolders
	protected static void cleanEmptySubFolders(File path){
		// Folders are not revisited at this level, so a folder emptied by this recursion is
		// removed only when the outer loop's revisit runs again.
		File[] files = path.listFiles();
		for(int i=0; i<files.length; i++){
			if (files[i].listFiles() != null){
				if (files[i].listFiles().length == 0){
					boolean foundPom = false;
					String[] exceptions = prefs.getString("exception_list_folders", "").split("\\s");
					for (int z=0; z<exceptions.length; z++){
						if (files[i].getName().equals(exceptions[z])) {
							foundPom = true;
						}
					}
					if (!foundPom) {
						files[i].delete();
				        log.append("Deleted folder: " + files[i] + "\n");
				        // This tells cleanEmptyFolders to recheck the top-level entry it is
				        // processing.
				        folderDeleted = true;
					}
				} else {
					cleanEmptySubFolders(files[i]);
				}
			}
		}
	}
	
	//Runs the given mount command
	protected static void remount(String mount) {
		if(RootTools.isAccessGiven()){
			// The string is run unquoted as a complete shell command, so the caller supplies the
			// full mount command text.
			CommandCapture command = new CommandCapture(0, mount);
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Reboots the phone
	protected static void reboot(){
		if(RootTools.isAccessGiven()){
			// No log entry is written for this command.
			CommandCapture command = new CommandCapture(0, "reboot");
	        try {
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootDeniedException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
