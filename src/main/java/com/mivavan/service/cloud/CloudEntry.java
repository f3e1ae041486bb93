package com.mivavan.service.cloud;

import java.util.List;

/**
 * A file or folder in a cloud service: its name, its path (or id) in that service and its
 * parent's path.
 */
public class CloudEntry {
	public String name;
	public String path;
	public String parent;

	/** Whether one of the entries has the given name. */
	public static boolean contains(List<CloudEntry> entries, String name) {
		if (entries != null) {
			for (CloudEntry entry : entries) {
				// The match is exact and case-sensitive. Entries without a name never match, and a
				// null list holds nothing.
				if (entry.name != null && entry.name.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
