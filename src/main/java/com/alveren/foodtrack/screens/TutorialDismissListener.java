/*
 * A tap anywhere on the tutorial overlay dismisses its dialog, which calls HomeFragment.onDismiss
 * to show the next tutorial step.
 */
package com.alveren.foodtrack.screens;

import android.app.Dialog;
import android.view.View;

final class TutorialDismissListener implements View.OnClickListener {

    final HomeFragment home;
	private final Dialog dialog;
	
	TutorialDismissListener(HomeFragment home, Dialog dialog){
        this.home = home;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v){
		dialog.dismiss();
	}
}
