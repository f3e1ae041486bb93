package com.mivavan.service.cloud;

import android.content.ContentValues;
import android.database.Cursor;

import com.mivavan.service.cloud.box.BoxAuthentication;
import com.mivavan.service.cloud.db.Tables;
import com.mivavan.service.cloud.dropbox.DropboxAuthentication;

/**
 * A signed-in cloud account as SyncDatabase stores it: one row of the account table a service,
 * the service's tokens in the extra columns.
 */
public abstract class AuthenHolder {
	protected final String userId;
	protected final String userName;
	protected final String[] extras;

	protected AuthenHolder(String userId, String userName, String... extras) {
		this.userId = userId;
		this.userName = userName;
		this.extras = extras;
	}

	public abstract String getServiceName();

	public String getUserId() {
		return userId;
	}

	public static ContentValues toContentValues(AuthenHolder holder) {
		ContentValues values = new ContentValues();
		values.put(Tables.SERVICE, holder.getServiceName());
		values.put(Tables.USER_ID, holder.userId);
		values.put(Tables.USER_NAME, holder.userName);
		// Extras beyond Tables.EXTRAS are dropped, and columns with no extra are left out of the
		// values.
		for (int i = 0; i < holder.extras.length && i < Tables.EXTRAS.length; i++) {
			values.put(Tables.EXTRAS[i], holder.extras[i]);
		}
		return values;
	}

	/** The account of the service from a row of _userId, _userName, _extra1, _extra2, _extra3. */
	public static AuthenHolder create(Cursor cursor, String service) {
		if (DropboxAuthentication.SERVICE.equals(service)) {
			return new DropboxAuthentication(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		} else if (BoxAuthentication.SERVICE.equals(service)) {
			return new BoxAuthentication(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		}
		// An unknown service gives null.
		return null;
	}
}
