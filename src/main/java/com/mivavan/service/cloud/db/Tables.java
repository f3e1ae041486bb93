package com.mivavan.service.cloud.db;

/** The sync database's table and columns. */
public class Tables {
	/**
	 * One table holds the accounts of every service, each row naming its service in SERVICE.
	 */
	public static final String ACCOUNT_TABLE = "AccountTbl";
	public static final String SERVICE = "_service";
	public static final String USER_ID = "_userId";
	public static final String USER_NAME = "_userName";
	public static final String[] EXTRAS = { "_extra1", "_extra2", "_extra3" };
}
