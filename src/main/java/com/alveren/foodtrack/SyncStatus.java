/*
 * Maps a sync state to the integer kept in the database. fromValue scans the constants and returns
 * null for an unknown stored value, so callers must handle that case.
 */
package com.alveren.foodtrack;

/**
 * Whether a food entry has reached the server. The value is what the sync_status column stores;
 * 0, the column default, is NEVER_SYNCED.
 */
public enum SyncStatus {
	NEVER_SYNCED(0),
	SYNCED(1);

	private final int value;

	SyncStatus(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Returns null for a value that matches no status.
	 */
	public static SyncStatus fromValue(int value) {
		for (SyncStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return null;
	}
}
