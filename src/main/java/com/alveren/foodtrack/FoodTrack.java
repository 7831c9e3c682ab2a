/*
 * Application subclass that starts ACRA crash reporting before the base application setup runs.
 */
package com.alveren.foodtrack;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class FoodTrack extends Application {

	@Override public void onCreate() {		
		ACRA.init(this);
		super.onCreate();
	}
		
}
