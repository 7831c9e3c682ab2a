/*
 * Closes the SD card error dialog that HomeFragment.showSdCardError builds, when its OK button is
 * clicked.
 */
package com.alveren.foodtrack.screens;

import android.app.Dialog;
import android.view.View;

final class InfoDialogOkListener implements View.OnClickListener{

    final HomeFragment home;
	private final Dialog dialog;
	
	InfoDialogOkListener(HomeFragment home, Dialog dialog){
        this.home = home;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v){
		dialog.dismiss();
	}
}
