package com.welrevan.RootCleaner;

/**
 * One of the maker's other apps shown on the recommended page; the map key is its package.
 */
public class RecommendedApp {
	/**
	 * Set from a package lookup when MainActivity loads the list.
	 */
	public boolean installed;
	public String title;
	public String description;
	public String iconName;

	public RecommendedApp(boolean installed, String title, String description, String iconName) {
		this.installed = installed;
		this.title = title;
		this.description = description;
		this.iconName = iconName;
	}
}
