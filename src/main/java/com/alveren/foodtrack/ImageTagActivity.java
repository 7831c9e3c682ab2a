/*
 * Shows a photo so the user can place food tags on it, turn it in 90-degree steps and save it with
 * its rotation. onCreate decodes the file named by the "path" extra and attaches a layout listener
 * to the photo view and a touch listener to the tag container. placeTagAt adds a new ImageTagView
 * at a touched point. A RESULT_OK activity result stores an ImageInfo row built from the path, the
 * current rotation and the session fields.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.ImageInfo;
import com.alveren.foodtrack.database.FoodSuggestionAdapter;
import com.alveren.foodtrack.view.ImageTagView;
import com.alveren.foodtrack.view.TouchView;

import java.util.Date;

public class ImageTagActivity extends FoodTagActivity {
	private String imagePath;
	private Bitmap photoBitmap;
	ImageView photoView;
	private int rotation;

	@Override public void onCreate(Bundle savedInstanceState) {
        // Android requires the custom title feature to be requested before setContentView, and the
        // title layout can only be set with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.image_tag_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		super.onCreate(savedInstanceState);
    
		TextView titleText = (TextView) findViewById(R.id.tvTitle);
		photoView = (ImageView) findViewById(R.id.ivPhoto);
		android.view.ViewTreeObserver vto = photoView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ImageTagLayoutListener(this));
		 
		Intent intent = getIntent();
		titleText.setText(R.string.title_image_tag_screen);
		
		findViewById(R.id.btnRotate).setVisibility(View.VISIBLE);
		findViewById(R.id.btnRotate).setOnClickListener(this);		
		
		imagePath = intent.getStringExtra("path");
		// decodeFile returns null when the file is missing or cannot be decoded, which takes the
		// error branch below.
		photoBitmap = BitmapFactory.decodeFile(imagePath);
		if (photoBitmap != null) {
			photoView.setImageBitmap(photoBitmap);
		}
		else {
			Toast.makeText(getApplicationContext(), R.string.error_image_load, Toast.LENGTH_SHORT).show();
			// finish does not end onCreate, so the touch listener below is still attached.
			finish();
		}
		
		ImageTagTouchListener touchListener = new ImageTagTouchListener(this);
		tagParent.setOnTouchListener(touchListener);
	}

	/** Make the photo square, as wide as the root view but at most 800 pixels */
	void resizePhotoView() {
		// The root width is 0 until layout has run. A 1080-pixel-wide root gives an 800x800 photo;
		// a 720-pixel root gives 720x720.
		int width = findViewById(R.id.root).getWidth();
		if (width > 800) {
			width = 800;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
		layoutParams.height = width;
		layoutParams.width = width;
		photoView.setLayoutParams(layoutParams);
	}

	/** Add a new tag view at the given point on the photo */
	void placeTagAt(Point point) {
		// The margins place the tag's top-left corner at the point, measured inside tagParent.
		RelativeLayout.LayoutParams defaultParams = ((TouchView) tagParent).getDefaultParams();
		defaultParams.leftMargin = point.x;
		defaultParams.topMargin = point.y;
		FoodSuggestionAdapter listAdapter = (FoodSuggestionAdapter) createAdapter();
		actionTag = new ImageTagView(getApplicationContext(), this, listAdapter);
		tagParent.addView(actionTag, defaultParams);
	}
	
	@Override public void onClick(View v) {
		super.onClick(v);
	    switch(v.getId()) {
		case R.id.btnRotate:
			if (photoBitmap == null) {
				return;
			}
			// rotation cycles 0, 90, 180, 270, 0; at 270 the next press goes back to 0.
			if (rotation < 270) {
				rotation += 90;
			}
			else {
				rotation = 0;
			}
			// Each turn rotates the original photoBitmap by the total angle, not the last rotated
			// image, so angles do not build up; at 0 the original bitmap is shown again.
			Bitmap rotatedBitmap = (rotation > 0) ? FoodUtils.rotateBitmap(photoBitmap, rotation) : photoBitmap;
			photoView.setImageBitmap(rotatedBitmap);
			break;
	    }
	}
		
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The request code is not checked, so a RESULT_OK from any activity started here stores
	    // the image.
	    if (resultCode == Activity.RESULT_OK) {
			Date now = new Date();
			// The stored path points at the unrotated file; the rotation to apply is saved next to
			// it.
			ImageInfo image = new ImageInfo(deviceId, foodTagDate, imagePath, null, sessionId, rotation, now);
			FoodTrackDatabase.getInstance(getApplicationContext()).insertFoodImage(image);
	    }
	}
}
