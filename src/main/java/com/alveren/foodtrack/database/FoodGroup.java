/*
 * Groups food items eaten together with an optional photo and picks one date for the group. The
 * date comes from the image when its file exists on disk, otherwise from the first food item; in
 * both cases the upload date wins over the creation date when it is set.
 */
package com.alveren.foodtrack.database;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public final class FoodGroup implements Serializable{
	
	private ImageInfo image;
	private List<FoodInfo> foodInfos;
	
	public FoodGroup(List<FoodInfo> foodInfos) {
		this.foodInfos = foodInfos;
	}

	public final List<FoodInfo> getFoodInfos() {
		return foodInfos;
	}
	
	public final boolean hasImage() {
		// An image whose file has been deleted counts as absent, so getDate falls back to the food
		// items.
		return image != null && new File(image.imagePath).exists();
	}

	public final ImageInfo getImage() {
		return image;
	}

	public final void setImage(ImageInfo image) {
		this.image = image;
	}

	public final Date getDate() {
		if (hasImage()) {
			if (image.uploadDate != null) {
				return image.uploadDate;
			} else {
				return image.captureDate;
			}
		} else if (foodInfos.size() > 0) {
			if (foodInfos.get(0).getDateUploaded()!=null) {
				return foodInfos.get(0).getDateUploaded();
			} else {
				return foodInfos.get(0).getDateCreated();
			}
		} else {
			return null;
		}
	}
}
