/*
 * Describes a stored food photo: its owner, uuid, file path, comment, label, capture and upload
 * dates, and rotation angle. imagePath, captureDate and uploadDate are package-visible, so
 * FoodGroup reads them directly when checking the file and choosing a date. The constructor stores
 * dateCreated as captureDate and dateUploaded as uploadDate, and label can only be set through its
 * setter.
 */
package com.alveren.foodtrack.database;

import java.io.Serializable;
import java.util.Date;

public final class ImageInfo implements Serializable{
	
	private String userId;
	private String uuid;
	String imagePath;
	private String comment;
	private String label;
	Date captureDate;
	Date uploadDate;
	private int rotation;
	
	public ImageInfo(String userId, Date dateCreated, String imagePath,
			String comment, String uuid, int rotation, Date dateUploaded) {
		this.userId = userId;
		this.captureDate = dateCreated;
		this.imagePath = imagePath;
		this.comment = comment;
		this.uuid = uuid;
		this.rotation = rotation;
		this.uploadDate = dateUploaded;
	}
	
	public final Date getUploadDate() {
		return uploadDate;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getUuid() {
		return uuid;
	}
	
	public final String getImagePath() {
		return imagePath;
	}
	
	public final String getComment() {
		return comment;
	}
	
	public final Date getCaptureDate() {
		return captureDate;
	}
	
	/**
	 * Gets the rotation angle of this image
	 */
	public final int getRotation() {
		return rotation;
	}

	@Override
	public final String toString() {
		// Prints captureDate under the name dateCreated and uploadDate under the name
		// dateUploaded, and leaves out the label.
		return "ImageInfo [userId=" + userId + ", uuid=" + uuid
				+ ", imagePath=" + imagePath + ", comment=" + comment
				+ ", dateCreated=" + captureDate + ", dateUploaded=" + uploadDate
				+ ", rotation=" + rotation;
	}

}
