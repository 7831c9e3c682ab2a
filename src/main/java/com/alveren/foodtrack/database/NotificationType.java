package com.alveren.foodtrack.database;

/**
 * Each constant carries a fixed integer code, used as its stored form.
 */
public enum NotificationType {
	REPORT(0),
	TIP(1);
	
	private int code; 

	NotificationType(int code) {
		this.code = code;
	}
	
	/**
	 * Returns representation of code as an Integer
	 */
	public final int getCode() {
		return code;
	}
	
	/**
	 * Returns the NotificationType corresponding to the integer code
	 * If code is not supported, returns NotificationType.TIP also
	 */
	public static NotificationType fromCode(int codeNum) {
		// The loop scans both values. Any code other than 0 or 1, such as 7, ends at the TIP
		// fallback.
		for (NotificationType type: NotificationType.values()) {
			if(type.code == codeNum) {
				return type;
			}
		}
		return NotificationType.TIP;
	}

}
