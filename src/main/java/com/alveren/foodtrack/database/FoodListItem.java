/*
 * Plain mutable holder for one notification row. The constructor leaves id at 0 until the code
 * that reads the row sets it, and readDate stays null until the notification is marked read.
 */
package com.alveren.foodtrack.database;

import android.net.Uri;

import java.util.Date;

/**
 * One notification row. readDate is null while unread; id is the row id, set after construction.
 */
public final class FoodListItem {

	public Date date;
	public String text;
	public Uri contentUri;
	public Date readDate;
	public NotificationType type;
	public int id;

	public FoodListItem(Date date, String text, Uri contentUri, Date readDate, NotificationType type) {
		this.date = date;
		this.text = text;
		this.contentUri = contentUri;
		this.readDate = readDate;
		this.type = type;
	}
}
