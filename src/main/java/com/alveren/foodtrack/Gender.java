/*
 * Pairs each gender with a one-letter server code and a display label. fromCode maps server
 * replies back and rejects anything else. The label is what preferences hold and what
 * FoodUtils.sendUserProfile compares against.
 */
package com.alveren.foodtrack;

/**
 * The user's gender. The code is the server's form and the label the stored and shown form,
 * equal to the strings setting_male and setting_female.
 */
public enum Gender {
	MALE("M", "Male"),
	FEMALE("F", "Female");

	private final String code;
	private final String label;

	Gender(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public final String getCode() {
		return code;
	}

	public final String getLabel() {
		return label;
	}

	/**
	 * Throws IllegalArgumentException for a code the server does not use.
	 */
	public static Gender fromCode(String code) {
		for (Gender gender : values()) {
			// Compares with equals on the constant's code, so a null argument matches nothing and
			// reaches the throw.
			if (gender.code.equals(code)) {
				return gender;
			}
		}
		throw new IllegalArgumentException("Unknown gender code " + code);
	}
}
