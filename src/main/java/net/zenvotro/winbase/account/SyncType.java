package net.zenvotro.winbase.account;

/**
 * Sync Strategy<br>
 * 
 * SyncStrategy type<br>
 */
public enum SyncType {
	/**
	 * The only strategy value this enum defines.
	 */
	SYNC_STRATEGY;
}
