/*
 * Shows installed apps in one list, non-system names first and system names after, and lets the
 * user freeze, unfreeze, clear the data of or uninstall the tapped one through root shell
 * commands. The name lists are static and filled by allApps; onResume turns them into a
 * MatrixCursor through createCursor and wraps it in MyItemAdapter. A tap opens a menu, then a
 * yes/no box, and on yes the matching package is found by its label and passed to one of the shell
 * helpers. A frozen app is marked only by a translated suffix on its name, and after each
 * successful change the list entry is edited and the cursor and adapter are rebuilt.
 */
package com.welrevan.RootCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsListFragment extends ListFragment{
/**
 * Rebuilt from scratch by createCursor on every change; each row holds an id, the section title
 * and the shown name.
 */
private MatrixCursor mCursor;
/**
 * Static, so the names set by allApps are shared by every instance; entries are labels, and frozen
 * ones carry a space and the bracketed frozen suffix.
 */
private static ArrayList<String> nonSystemApps = new ArrayList<String>();
private static ArrayList<String> systemApps = new ArrayList<String>();
/**
 * Column indexes into mCursor: 1 is Section and 2 is Name, matching the column order in
 * createCursor.
 */
private static final int PLATFORM = 1;
private static final int NAME = 2;
/**
 * Name of the last tapped row, read again by the dialog handlers; the clear-data and uninstall
 * handlers overwrite it with the name stripped of its suffix.
 */
private String appName;
/**
 * Set by createCursor to the number of non-system names plus one, the id of the first system row;
 * click handlers compare the tapped position with it to choose which list to edit.
 */
private int divider;
/**
 * 8 is the length of the bracketed suffix for a six-letter word; onResume replaces it with the
 * length for the current language.
 */
private int subnumber = 8;

@Override
public void onResume() {
	super.onResume();
	
	// The length of the "(frozen)" suffix in the shown language, so the suffix checks in this
	// class match the translated string.
	subnumber = ("(" + getString(R.string.frozen) + ")").length();
	
	// When both static lists are empty there is nothing to show, so StartActivity is launched
	// instead of building the list.
	if (nonSystemApps.isEmpty() && systemApps.isEmpty()) {
		Intent intent = new Intent(getActivity(), StartActivity.class);
		startActivity(intent);
		
		MainFragmentActivity.finishActivity(true);
		
	}
	else if(!(nonSystemApps.isEmpty() && systemApps.isEmpty())) {
	    // The cursor must exist before the adapter is made, since the adapter is built over
	    // mCursor.
	    createCursor();

	    setListAdapter(new MyItemAdapter(getActivity(), mCursor));
	    
	    MainFragmentActivity.finishActivity(false);
	}
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// A zero cache color hint turns off the solid-color scroll cache, so the list background shows
	// through while scrolling on these older versions.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		getListView().setCacheColorHint(0x00000000);
	}
}

@Override
public void onListItemClick(ListView l, View v, int position, long id) {
	// The item is read as a Cursor row; column NAME holds the shown name, frozen suffix included.
	appName = ((Cursor)getListAdapter().getItem(position)).getString(NAME);
	
	//build a dialog
	StringBuilder presets = new StringBuilder();	             
	// Only names ending in the bracketed frozen suffix get unfreeze as the first menu entry; the
	// length check keeps substring from getting a negative start.
	if (appName.length() >= subnumber && appName.substring(appName.length() - subnumber).equals("(" + getString(R.string.frozen) + ")")){
		presets.append(getString(R.string.unfreeze) + "\n").append(getString(R.string.clear_data) + "\n").append(getString(R.string.uninstall) + "\n");
	}
	else {
		presets.append(getString(R.string.freeze) + "\n").append(getString(R.string.clear_data) + "\n").append(getString(R.string.uninstall) + "\n");
	}
		    		    		    		    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	
    builder.setTitle(appName);
    // Splitting on the newlines gives three items whose indexes 0, 1 and 2 are the cases of the
    // switch below.
    builder.setItems(presets.toString().split("\n"), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {	
			// All installed apps are loaded so the package can be found by comparing labels with
			// appName; two apps sharing a label would both be acted on.
			final List<ApplicationInfo> appsList = getActivity().getPackageManager().getInstalledApplications(0);
			    
	        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
	        switch(which){
	        case 0: //freeze/unfreeze
	    	    alertbox.setTitle(appName);
	    	    if (appName.length() >= subnumber && appName.substring(appName.length() - subnumber).equals("(" + getString(R.string.frozen) + ")")){
	    	        alertbox.setMessage(R.string.do_you_want_to_unfreeze);
	    	    }
	    	    else {
	    	        alertbox.setMessage(R.string.do_you_want_to_freeze);
	    	    }
	    	    					    	    					    
	    	    alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    	    	public void onClick(DialogInterface arg0, int arg1) {
	    	    		boolean failed = false;
	    	    		// The suffix test is made again when yes is pressed, reading appName as it
	    	    		// is at that moment.
	    	    		if (appName.length() >= subnumber && appName.substring(appName.length() - subnumber).equals("(" + getString(R.string.frozen) + ")")){
					    	for (ApplicationInfo app : appsList){
					    		// A frozen row's name is the label plus a space and the bracketed
					    		// suffix, so the label is rebuilt that way to match it.
					    		if (appName.equals(app.loadLabel(getActivity().getPackageManager()).toString() + " (" + getString(R.string.frozen) + ")")){
					    			
									if (position < divider){									    						    				    				    				    				    										
										// On a failed shell call the list is left as is and the
										// loop moves on; the toast then reports the error.
										if (!unfreezeApp(app.packageName.toString())) { failed = true; continue; }
										
										// The loop keeps the last index whose name matches, and j
										// stays 0 when none does.
										int j = 0;
										for (int i = 0; i < nonSystemApps.size(); i++){            //find it among nonsystem apps
						    				if (nonSystemApps.get(i).equals(appName)){
						    					j = i;
						    				}
						    			}
										
										// Inserting at j and then removing j + 1 replaces the
										// entry in place, so it keeps its slot: with [A, Maps
										// (frozen), Z] and j = 1 the add gives [A, Maps, Maps
										// (frozen), Z] and the remove leaves [A, Maps, Z].
										nonSystemApps.add(j, app.loadLabel(getActivity().getPackageManager()).toString());              //so it stays among non system apps
						    			nonSystemApps.remove(j + 1);                             
						    			
										// The cursor and adapter are rebuilt so the row shows its
										// new name and color, and divider is recomputed.
										createCursor();
										
 									    setListAdapter(new MyItemAdapter(getActivity(), mCursor));									    
									}
									else if (position >= divider){
									    if (!unfreezeApp(app.packageName.toString())) { failed = true; continue; }
									    
									    int j = 0;
						    			for (int i = 0; i < systemApps.size(); i++){                    //find it among system apps
						    				if (systemApps.get(i).equals(appName)){
						    					j = i;
						    				}
						    			}
						    			systemApps.add(j, app.loadLabel(getActivity().getPackageManager()).toString());              //so it stays among system apps
						    			systemApps.remove(j + 1);
						    							    			
									    createCursor();
								
 									    setListAdapter(new MyItemAdapter(getActivity(), mCursor));
									}
					    		}
					    	}
					    	
				    		// One toast covers the whole loop; any failed package turns it into
				    		// the error message.
				    		Toast.makeText(getActivity(), failed ? R.string.error_messager : R.string.app_unfreezed, Toast.LENGTH_SHORT).show();
	    	    		}
	    	    		else {
					    	for (ApplicationInfo app : appsList){
					    		// An unfrozen row's name is the bare label, so labels are compared
					    		// directly.
					    		if (app.loadLabel(getActivity().getPackageManager()).toString().equals(appName)){
					    			
									if (position < divider){									        				    		
										if (!freezeApp(app.packageName.toString())) { failed = true; continue; }
										
										int j = 0;
										for (int i = 0; i < nonSystemApps.size(); i++){                 //find it among nonsystem apps
						    				if (nonSystemApps.get(i).equals(appName)){
						    					j = i;
						    				}
						    			}
										// The new entry is the old name plus a space and the
										// bracketed suffix, the form the unfreeze branch and
										// bindView look for.
										nonSystemApps.add(j, appName + " (" + getString(R.string.frozen) + ")");              //so it stays among non system apps
						    			nonSystemApps.remove(j + 1);
						    			
 									    createCursor();
									    
 								        setListAdapter(new MyItemAdapter(getActivity(), mCursor));
									}
									else if (position >= divider){
									    if (!freezeApp(app.packageName.toString())) { failed = true; continue; }
									    
									    int j = 0;
									    for (int i = 0; i < systemApps.size(); i++){                        //find it among system apps
						    				if (systemApps.get(i).equals(appName)){
						    					j = i;
						    				}
						    			}
						    			systemApps.add(j, appName + " (" + getString(R.string.frozen) + ")");        //so it stays among system apps
						    			systemApps.remove(j + 1);
						    							    			
 									    createCursor();
 									    
 									    setListAdapter(new MyItemAdapter(getActivity(), mCursor));
									}
					    		}
					    	}
					    	
					    	Toast.makeText(getActivity(), failed ? R.string.error_messager : R.string.app_freezed, Toast.LENGTH_SHORT).show();
	    	    		}
					}
				});
	    					    	    					    
	    	    alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    	    	public void onClick(DialogInterface arg0, int arg1) {		
	    	    	}
	    	    });
	    	    
	    	    alertbox.show();
	    		break;
	    		
	        case 1: //clear data
	        	alertbox.setTitle(appName);
	        	alertbox.setMessage(R.string.do_you_want_to_clear_data);
	        	    					    	    					    
	        	alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface arg0, int arg1) {
	        	    	boolean failed = false;
	        	    	if (appName.length() >= subnumber && appName.substring(appName.length() - subnumber).equals("(" + getString(R.string.frozen) + ")")){
			    			// Removing the suffix and the space before it leaves the label; with
			    			// an 8-character suffix, a 13-character name keeps its first 13 - 8 -
			    			// 1 = 4 characters.
			    			appName = appName.substring(0, appName.length() - subnumber - 1);
	        	    	}		    			    	    	
	        	    					    					      					    					    	
					    for (ApplicationInfo app : appsList){
					    	if (app.loadLabel(getActivity().getPackageManager()).toString().equals(appName)){
					    		// failed stays true once any clear fails; clearing data changes no
					    		// list entry, so the cursor is not rebuilt.
					    		failed |= !clearData(app.packageName.toString());
					    	}
					    }
					    	
					    Toast.makeText(getActivity(), failed ? R.string.error_messager : R.string.data_cleared, Toast.LENGTH_SHORT).show();
					}
	        	});
	        	    					    	    					    							    
				alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface arg0, int arg1) {		
				    }
				});
						
				alertbox.show();
				break;
						
	        case 2: //uninstall
	    	    alertbox.setTitle(appName);
	    	    alertbox.setMessage(R.string.do_you_want_to_uninstall);
	    	    					    	    					    
	    	    alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    	    	public void onClick(DialogInterface arg0, int arg1) {
	    	    		// The lists hold the name as shown, suffix and all.
	    	    		String shownName = appName;
	    	    		boolean failed = false;
	    	    		if (appName.length() >= subnumber && appName.substring(appName.length() - subnumber).equals("(" + getString(R.string.frozen) + ")")){
			    			// appName loses the suffix for the label match, while shownName keeps
			    			// the form stored in the lists.
			    			appName = appName.substring(0, appName.length() - subnumber - 1);
	    	    		}

					    for (ApplicationInfo app : appsList){
					    	if (app.loadLabel(getActivity().getPackageManager()).toString().equals(appName)){																
								if (position < divider){
								    // Apps in the non-system section go through pm uninstall with
								    // the package name.
								    if (!uninstallApp(app.packageName.toString())) { failed = true; continue; }
								    								    		
								    int j = 0;
								    for (int i = 0; i < nonSystemApps.size(); i++){                           //remove from nonsystem apps
					    				if (nonSystemApps.get(i).equals(shownName)){
					    					j = i;
					    				}
					    			}				    			
					    			// The entry is dropped, and createCursor then gives every row
					    			// after it an id one lower.
					    			nonSystemApps.remove(j);
					    			
					    			createCursor();
					    			
 								    setListAdapter(new MyItemAdapter(getActivity(), mCursor));																	    							     				    		
								}
								else if (position >= divider){
								    // Apps in the system section are removed by deleting their APK
								    // at sourceDir and their data folder instead of through pm.
								    if (!uninstallSysApp(app.sourceDir.toString(), app.packageName.toString())) { failed = true; continue; }
								    								    								    
								    int j = 0;
								    for (int i = 0; i < systemApps.size(); i++){                               //remove from system apps
					    				if (systemApps.get(i).equals(shownName)){
					    					j = i;
					    				}
					    			}					    			
					    			systemApps.remove(j);
					    							    			
					    			createCursor();
					    			
 								    setListAdapter(new MyItemAdapter(getActivity(), mCursor));
								}
							}
					    }
	    	    					    	    					    
					    Toast.makeText(getActivity(), failed ? R.string.error_messager : R.string.app_uninstalled, Toast.LENGTH_SHORT).show();
					}
	    	    });
	    					    	    					    
	    	    alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    	    	public void onClick(DialogInterface arg0, int arg1) {		
	    	    	}
	    	    });
	    	    		
	    	    alertbox.show();
	            break;
	        }
	        			        			        	
	        // The menu closes once the chosen confirmation box has been shown; that box stays open
	        // on its own.
	        dialog.dismiss();
        }
    });

    AlertDialog dialog = builder.create();
	dialog.show();
}

/**
 * The constructor hands MyCursorAdapter the preference_category layout and the Section column
 * index PLATFORM.
 */
private class MyItemAdapter extends MyCursorAdapter implements ListAdapter {

    public MyItemAdapter(Context context, Cursor c) {
        super(context, c, android.R.layout.preference_category, PLATFORM);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cast holds because newView returns the inflated simple_list_item_1 view, whose root
        // is a TextView.
        TextView txt = (TextView)view;
        txt.setText(cursor.getString(NAME));
        // Both non-frozen branches set black explicitly because a recycled view may still carry
        // the blue of an earlier frozen row.
        if (cursor.getString(NAME).length() >= subnumber){
        	if (cursor.getString(NAME).substring(cursor.getString(NAME).length() - subnumber).equals("(" + getString(R.string.frozen) + ")")){
        		txt.setTextColor(getResources().getColor(R.color.light_blue));
        	}
        	else {
        		txt.setTextColor(Color.BLACK);
        	}
        }
        else {
    		txt.setTextColor(Color.BLACK);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No parent is passed to inflate, so the view is returned unattached for the list to
        // place.
        TextView txt = (TextView) getLayoutInflater(null).inflate(android.R.layout.simple_list_item_1, null);
        return txt;
    }
}

/**
 * Non-system names come first with ids counting up from 1, then system names continue the count;
 * for 3 non-system and 2 system names the ids run 1 to 5 and divider ends as 4.
 */
private void createCursor() {
    mCursor = new MatrixCursor(new String[]{"_id", "Section", "Name"});
	
    int j = 1;                                 //to enter flag in Cursor
    for (int i = 0; i < nonSystemApps.size(); i++) {  
    	String pom = Integer.toString(j);     //entered flag in Cursor
		mCursor.addRow(new String[] {pom, getString(R.string.non_system_apps), nonSystemApps.get(i).toString()});
		j++;
    }

    divider = j; //end position of non system apps / beginning of system apps in cursor
    
    for (int i = 0; i < systemApps.size(); i++) {
    	String pom = Integer.toString(j);     //entered flag in Cursor
		mCursor.addRow(new String[] {pom, getString(R.string.system_apps), systemApps.get(i).toString()});
		j++;
    }
}

/**
 * The given lists become the static lists themselves, not copies, so both are sorted in place and
 * the caller's lists change too; case is ignored, so "apple" sorts before "Banana".
 */
public static void allApps(ArrayList<String> array1, ArrayList<String> array2) {  //takes the app name lists and sorts them alphabetically
	nonSystemApps = array1;     //names of non system apps
	systemApps = array2;        //names of system apps
	
	Collections.sort(nonSystemApps, new Comparator<String>() {
		public int compare(String one, String other) {
			return one.compareToIgnoreCase(other);
		}
	});
	
	Collections.sort(systemApps, new Comparator<String>() {
		public int compare(String one, String other) {
			return one.compareToIgnoreCase(other);
		}
	});
}

/**
 * Runs "pm disable" in a root shell and blocks until the shell exits. Returns whether the shell
 * ended well; callers update the list only then.
 */
protected boolean freezeApp(String app) {
    try {
        // su opens a root shell whose standard input takes the commands written below.
        Process p = Runtime.getRuntime().exec("su");
        
        DataOutputStream dOS = new DataOutputStream(p.getOutputStream());
        
        dOS.writeBytes("pm disable" + " " + app + "\n");
        // The exit line ends the shell so waitFor can return; a bare exit reports the status of
        // the last command run, here pm disable.
        dOS.writeBytes("exit" + "\n");
        
        dOS.flush();
        
        try {
			// Only a zero exit status counts as success; an interrupt falls through to false.
			return p.waitFor() == 0;
		} 
        catch (InterruptedException e) {
			e.printStackTrace();
		}
        finally {
			// destroy runs on every path once the shell has been started, releasing the process.
			p.destroy();
		}
    } 
    catch (IOException e1) {
    	// Failing to start su or to write to it also yields false.
    	e1.printStackTrace();
    }
    return false;
}

/**
 * Same root shell pattern as freezeApp with pm enable; true only on a zero exit status, false on
 * an interrupt or I/O error.
 */
protected boolean unfreezeApp(String app) {
    try {
        Process p = Runtime.getRuntime().exec("su");
        
        DataOutputStream dOS = new DataOutputStream(p.getOutputStream());
        
        dOS.writeBytes("pm enable" + " " + app + "\n");
        dOS.writeBytes("exit" + "\n");
        
        dOS.flush();
        
        try {
			return p.waitFor() == 0;
		} 
        catch (InterruptedException e) {
			e.printStackTrace();
		}
        finally {
			p.destroy();
		}
    } 
    catch (IOException e1) {
    	e1.printStackTrace();
    }
    return false;
}

/**
 * Runs pm clear for the package in a root shell; true only when the shell exits with status 0.
 */
protected boolean clearData(String app) {
    try {
        Process p = Runtime.getRuntime().exec("su");
        
        DataOutputStream dOS = new DataOutputStream(p.getOutputStream());
        
        dOS.writeBytes("pm clear" + " " + app + "\n");
        dOS.writeBytes("exit" + "\n");
        
        dOS.flush();
        
        try {
			return p.waitFor() == 0;
		} 
        catch (InterruptedException e) {
			e.printStackTrace();
		}
        finally {
			p.destroy();
		}
    } 
    catch (IOException e1) {
    	e1.printStackTrace();
    }
    return false;
}

/**
 * Runs pm uninstall for the package in a root shell; true only on a zero exit status.
 */
protected boolean uninstallApp(String app) {
    try {
        Process p = Runtime.getRuntime().exec("su");
        
        DataOutputStream dOS = new DataOutputStream(p.getOutputStream());
        
        dOS.writeBytes("pm uninstall" + " " + app + "\n");
        dOS.writeBytes("exit" + "\n");
        
        dOS.flush();
        
        try {
			return p.waitFor() == 0;
		} 
        catch (InterruptedException e) {
			e.printStackTrace();
		}
        finally {
			p.destroy();
		}
    } 
    catch (IOException e1) {
    	e1.printStackTrace();
    }
    return false;
}

/**
 * app is the APK path and pckg is the package name. /system is remounted read-write only for the
 * two removals and then set back to read-only. The remount names the mount point alone.
 */
protected boolean uninstallSysApp(String app, String pckg) {
    try {
        Process p = Runtime.getRuntime().exec("su");
        
        DataOutputStream dOS = new DataOutputStream(p.getOutputStream());
        
        // The rm commands run whether or not the remount succeeded, since the shell carries on
        // after a failed command.
        dOS.writeBytes("mount -o remount,rw /system" + "\n");
        dOS.writeBytes("rm" + " " + app + "\n");
        dOS.writeBytes("rm -r /data/data/" + pckg + "\n");
        dOS.writeBytes("mount -o remount,ro /system" + "\n");
        dOS.writeBytes("exit" + "\n");
        
        dOS.flush();
        
    	try {
			// The last command before exit is the read-only remount, so the status returned
			// reflects that remount and not the removals.
			return p.waitFor() == 0;
		} 
    	catch (InterruptedException e) {
			e.printStackTrace();
		}
    	finally {
			p.destroy();
		}
    } 
    catch (IOException e1) {
    	e1.printStackTrace();
    }
    return false;
}

}
