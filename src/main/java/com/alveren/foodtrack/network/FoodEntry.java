package com.alveren.foodtrack.network;

import com.alveren.foodtrack.Gender;

import java.util.Date;

public final class FoodEntry {
	String email;
	Gender gender;
	Date firstLogin;
	Date dateJoined;
	Date lastLogin;
	int age;
	float weight;
	int heightInches;
	int heightFeet;

	String serverId;
	String resourceUri;
	String username;
	String lastName;
	String firstName;

	/**
	 * Only serverId, resourceUri and username are set. All other fields keep their defaults of
	 * null or zero.
	 */
	public FoodEntry(String serverId, String resourceUri, String username) {
		this.serverId = serverId;
		this.resourceUri = resourceUri;
		this.username = username;
	}
}
